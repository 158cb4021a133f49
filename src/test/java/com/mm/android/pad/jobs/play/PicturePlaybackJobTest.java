package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicelist.DeviceListActivity_pad;
import com.mm.android.playpad.playback.image.PlaybackPicureFragment;
import com.mm.data.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * J35: the pictures of a recorder channel over a time range are downloaded into files and shown.
 * No page of the program opens the picture page, so the test puts it into the main activity's
 * page pane, where the main activity's other play pages show, and goes on from there as a user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PicturePlaybackJobTest {
    private PlayScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 1, hour, minute, 0);
        return c.getTime();
    }

    @Test
    public void thePicturesOfAPickedRangeAreDownloadedAndShown() throws Exception {
        MainScreen.freshStandIns();
        DeviceInfo nvr = PlayScreen.saveDevice("Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = PlayScreen.start();
        PlaybackPicureFragment<?> page = PlaybackPicureFragment.newInstance(new Bundle());
        screen.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.left_main_content, page).addToBackStack(null).commitAllowingStateLoss();
        MainScreen.idle();

        // the empty main window opens the picker: 08:00 to 08:05 of 1 May 2024, the first channel
        PlayScreen.tap(page.getView().findViewById(R.id.source));
        ShadowActivity.IntentForResult request = PlayScreen.take(screen.activity, DeviceListActivity_pad.class);
        DeviceListActivity_pad picker = screen.launch(DeviceListActivity_pad.class, request.intent);
        Bundle span = new Bundle();
        span.putSerializable("start_time", at(8, 0));
        span.putSerializable("end_time", at(8, 5));
        BundleEvent chosen = new BundleEvent("close_start_end_time_select");
        chosen.setBundle(span);
        chosen.post2();
        ListView channels = picker.findViewById(R.id.device_list_listview);
        PlayScreen.tapRow(channels, 0);
        PlayScreen.tapRow(channels, 1);
        PlayScreen.returnResult(screen.activity, request, picker);

        // the channel's three pictures of 08:00:00 to 08:00:02, one a second
        File dir = new File(screen.activity.getCacheDir(), "playback_pic/" + nvr.getDeviceId() + "_0");
        MainScreen.until(() -> dir.list() != null && dir.list().length == 3);
        String[] files = dir.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("20240501080000.jpg", "20240501080001.jpg", "20240501080002.jpg"), Arrays.asList(files));
        // the main window shows the downloaded pictures
        ImageView shown = page.getView().findViewById(R.id.source);
        MainScreen.until(() -> dir.getPath().equals(shownFile(shown).getParent()));
        assertEquals(dir.getPath(), shownFile(shown).getParent());
        assertTrue(Arrays.asList(files).contains(shownFile(shown).getName()));
    }

    /** The file the picture an image view shows was read from ("" when it shows none of a file). */
    private static File shownFile(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return new File("");
        }
        String path = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
        return new File(path == null ? "" : path);
    }
}
