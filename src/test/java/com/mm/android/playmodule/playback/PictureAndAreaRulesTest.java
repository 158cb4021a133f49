/*
 * Robolectric tests of the two presenters behind picture playback and the detect-area editor, plus
 * the picture downloader. PlaybackPicturePresenter's static helpers validate a range of at most
 * ten minutes and convert a Date to NET_TIME. The downloader is run against TestSession's device,
 * and the test checks the per-picture time ranges and saved files its listener and save path
 * receive. DetectAreaPresenterImpl is built with a null view and driven only through
 * loadArguments, getDefaultSize, getAreas and buildResultIntent. The tests check that an edited
 * grid is written back into the same serialized config object type and extra key it arrived under.
 */
package com.mm.android.playmodule.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.playmodule.helper.ParamType;
import com.mm.android.playmodule.p_areadetect.DetectAreaRegion;
import com.mm.android.playmodule.playback.download.PlaybackDownloadListener;
import com.mm.android.playmodule.playback.download.PlaybackDownloader;
import com.mm.android.playmodule.preview.presenter.DetectAreaPresenterImpl;
import com.mm.android.playmodule.preview.presenter.PlaybackPicturePresenter;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Picture playback's time ranges and the detect-area grid handed back to the config page. */
@RunWith(RobolectricTestRunner.class)
public class PictureAndAreaRulesTest {

    /**
     * Calendar.clear() zeroes every field, milliseconds included, so two dates built with the same
     * time compare exactly and the ten-minute bound can be tested to the second.
     */
    private static Date at(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 1, hour, minute, second);
        return c.getTime();
    }

    @Test
    public void pictureRangeSpansTenMinutesAtMost() {
        // The bound is inclusive: exactly 10:00 is valid, and 10:01 is not. A start after the end
        // is refused as well.
        assertTrue(PlaybackPicturePresenter.isRangeValid(at(8, 0, 0), at(8, 10, 0)));
        assertFalse(PlaybackPicturePresenter.isRangeValid(at(8, 0, 0), at(8, 10, 1)));
        assertFalse(PlaybackPicturePresenter.isRangeValid(at(8, 5, 0), at(8, 0, 0)));
        NET_TIME t = PlaybackPicturePresenter.toNetTime(at(8, 7, 9));
        assertEquals(2024, t.dwYear);
        // Calendar.MAY is 4 because Calendar months count from 0, but NET_TIME counts from 1, so
        // toNetTime must add one and give 5.
        assertEquals(5, t.dwMonth);
        assertEquals(8, t.dwHour);
        assertEquals(9, t.dwSecond);
    }

    @Test
    public void everyPictureOfTheRangeIsDownloadedAndTimed() throws Exception {
        // The session and login manager are set up here, not in a @Before, because only this test
        // talks to a device.
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
        DeviceInfo nvr = new DeviceInfo();
        nvr.setDeviceId(8101);
        nvr.setIp("192.0.2.10");
        nvr.setPort("37777");
        nvr.setUsername("admin");
        nvr.setPassword("admin123");
        nvr.setChannelNo(3);
        final List<Pair<NET_TIME, NET_TIME>> ranges = new ArrayList<>();
        // A one-element array lets the anonymous listener increment a counter that the lambda
        // passed to until can also read.
        final int[] finished = new int[1];
        PlaybackDownloader downloader = new PlaybackDownloader();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
        // The save path is passed with a trailing separator, and each picture file lands directly
        // inside this directory.
        downloader.setSavePath(dir.getAbsolutePath() + "/");
        downloader.setCallback(new PlaybackDownloadListener() {
            @Override public void onError(int type, int errorCode) { }
            @Override public void onPlayStateChanged(boolean playing) { }
            @Override public void onFrame(String path) { }
            @Override public void onFrameTime(int index, NET_TIME time) { }
            @Override public void onPlayFinished() { finished[0]++; }
            @Override public void onTimeRanges(ArrayList<Pair<NET_TIME, NET_TIME>> timeRanges) { ranges.addAll(timeRanges); }
            @Override public void onPlaybackStart(DeviceInfo device, int channel) { }
        });
        // the device keeps three pictures of channel 0 from 08:00:00, one a second
        downloader.startPlaybackFromDevice(nvr, 0, PlaybackPicturePresenter.toNetTime(at(8, 0, 0)),
                PlaybackPicturePresenter.toNetTime(at(8, 5, 0)));
        // Blocks until onPlayFinished fires, so every onTimeRanges callback has arrived before the
        // counts are checked.
        TestSession.until(() -> finished[0] > 0);
        // Stopped before the assertions, so the download does not outlive the test.
        downloader.stop();
        // A five-minute request still yields only three ranges because the device holds three
        // pictures. Each picture gets a one-second range: the third starts at second 2 and ends at
        // second 3.
        assertEquals(3, ranges.size());
        assertEquals(2, ranges.get(2).first.dwSecond);
        assertEquals(3, ranges.get(2).second.dwSecond);
        // Each picture is saved under its own timestamp to the second, with a .jpg suffix.
        assertTrue(new File(dir, "20240501080002.jpg").exists());
    }

    @Test
    public void motionGridComesBackInTheConfigItCameFrom() {
        CFG_MOTION_INFO info = new CFG_MOTION_INFO();
        info.byRegion[0][0] = 1;
        info.byRegion[20][30] = 1;
        Bundle args = new Bundle();
        args.putInt("channel_id", 5);
        args.putSerializable("motionDetect", info);
        args.putSerializable("integer_param", ParamType.MOTION);
        DetectAreaPresenterImpl<?> presenter = new DetectAreaPresenterImpl<>(null);
        presenter.loadArguments(args);
        // getDefaultSize returns columns first: 22 columns, then 18 rows.
        assertEquals(22, presenter.getDefaultSize()[0]);
        assertEquals(18, presenter.getDefaultSize()[1]);

        // getAreas is indexed [row][column], so [17][21] is the bottom-right cell of the 18 by 22
        // grid.
        byte[][] edited = presenter.getAreas();
        assertEquals(1, edited[0][0]);
        edited[0][0] = 0;
        edited[17][21] = 1;
        Intent result = presenter.buildResultIntent(edited);
        CFG_MOTION_INFO back = (CFG_MOTION_INFO) result.getSerializableExtra("motionDetect");
        assertEquals(0, back.byRegion[0][0]);
        assertEquals(1, back.byRegion[17][21]);
        // cells outside the 18 x 22 grid keep what the device sent
        assertEquals(1, back.byRegion[20][30]);
        // The 32-row array is written into in place, not rebuilt at the grid size.
        assertEquals(32, back.byRegion.length);
    }

    @Test
    public void regionDetectionEditsTheFirstRegion() {
        CFG_MOTION_INFO info = new CFG_MOTION_INFO();
        // With abDetectRegion set, edits go to the first entry of stuRegion, sized by its 2 rows
        // and 3 columns, rather than to the top-level byRegion.
        info.abDetectRegion = true;
        info.stuRegion[0].nMotionRow = 2;
        info.stuRegion[0].nMotionCol = 3;
        Bundle args = new Bundle();
        args.putSerializable("motionDetect", info);
        args.putSerializable("integer_param", ParamType.MOTION);
        DetectAreaPresenterImpl<?> presenter = new DetectAreaPresenterImpl<>(null);
        presenter.loadArguments(args);
        CFG_MOTION_INFO back = (CFG_MOTION_INFO) presenter.buildResultIntent(new byte[][]{{1, 0, 1}, {0, 1, 0}})
                .getSerializableExtra("motionDetect");
        assertEquals(1, back.stuRegion[0].byRegion[0][2]);
        assertEquals(1, back.stuRegion[0].byRegion[1][1]);
        // The top-level grid stays untouched for region-based configs.
        assertEquals(0, back.byRegion[0][2]);
    }

    @Test
    public void lightRegionComesBackAsItsGrid() {
        // Region mode works on a DetectAreaRegion passed under regionInfo instead of a motion
        // config.
        DetectAreaRegion region = new DetectAreaRegion();
        region.rowCount = 2;
        region.colCount = 2;
        region.regionData = new byte[][]{{0, 0}, {0, 0}};
        Bundle args = new Bundle();
        args.putSerializable("regionInfo", region);
        args.putSerializable("integer_param", ParamType.REGION);
        DetectAreaPresenterImpl<?> presenter = new DetectAreaPresenterImpl<>(null);
        presenter.loadArguments(args);
        // The cell value 7 comes back as 1, so any non-zero cell is normalised to 1.
        DetectAreaRegion back = (DetectAreaRegion) presenter.buildResultIntent(new byte[][]{{1, 0}, {0, 7}})
                .getSerializableExtra("regionInfo");
        assertNotNull(back);
        assertEquals(2, back.regionData.length);
        assertEquals(1, back.regionData[0][0]);
        assertEquals(1, back.regionData[1][1]);
        assertEquals(0, back.regionData[0][1]);
    }
}
