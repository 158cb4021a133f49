/*
 * Drives one playback run end to end through the main activity under Robolectric. A four-channel
 * recorder is saved and the playback page is opened. The play window's button starts the device
 * list picker, where a time span is posted and a channel chosen before the result is handed back.
 * The test then waits on the window's renderer and checks the start time and clock text. It reads
 * the spans the time bar draws through spansShown, seeks with a synthetic tap, steps up the speed
 * and saves a cut. The screen field links the test to tearDown, which destroys the main activity
 * and every activity launched through it.
 */
package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicelist.DeviceListActivity_pad;
import com.mm.android.playmodule.base.PlayParentFragment;
import com.mm.android.playmodule.views.timebar.DateSeekBar;
import com.mm.android.playpad.playback.camera.PlaybackFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The menu's playback page plays a day of a recorder channel's records: the time bar shows
 * the recorded spans, a tap on it seeks, the speed steps up, and a cut of what played is saved as
 * a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DevicePlaybackJobTest {
    /**
     * Set from PlayScreen.start() in the test; it holds the main activity and the picker launched
     * from it, so both can be torn down together.
     */
    private PlayScreen screen;

    /**
     * Runs after the test even when an assertion fails, so the picker and main activity are
     * paused, stopped and destroyed before another test builds its own.
     */
    @After
    public void tearDown() {
        screen.finish();
    }

    /**
     * Turns a clock time on the test's fixed day into epoch seconds in the default time zone, the
     * unit the renderer reports; for example, at(7, 30) minus at(7, 0) is 1800.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Starts from a blank calendar so only the fields set below count, not the current time of
        // day.
        c.clear();
        c.set(2024, Calendar.MAY, 1, hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void aDayOfRecordsPlaysOnTheTimeBarSeeksFasterAndACutIsSaved() throws Exception {
        MainScreen.freshStandIns();
        // Strategy 0 saves a recorder with four channels; PlayScreen.saveDevice rejects a channel
        // count of zero or less.
        PlayScreen.saveDevice("Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = PlayScreen.start();

        screen.tapMenuRow(R.string.menu_title_playback);
        PlayParentFragment parent = (PlayParentFragment) screen.left();
        // get(0) takes the first child fragment of the playback parent as the camera playback
        // page.
        PlaybackFragment<?> page = (PlaybackFragment<?>) parent.getChildFragmentManager().getFragments().get(0);
        PlayWindow window = PlayScreen.find(page.getView(), PlayWindow.class);
        // An empty cell shows only its open button, and tapping it starts the device list picker
        // for a result.
        PlayScreen.tapWindowButton(window.getCellPlayWindow(0));

        // the picker: 1 May 2024 from 07:00, the recorder's first channel
        ShadowActivity.IntentForResult request = PlayScreen.take(screen.activity, DeviceListActivity_pad.class);
        // The picker is built from the captured intent instead of being started by the framework,
        // and it is added to the screen's list so finish() destroys it.
        DeviceListActivity_pad picker = screen.launch(DeviceListActivity_pad.class, request.intent);
        Bundle span = new Bundle();
        // The span dates are built from epoch seconds, hence the multiplication by 1000 to get the
        // milliseconds Date expects.
        span.putSerializable("start_time", new Date(at(7, 0) * 1000));
        span.putSerializable("end_time", new Date(at(23, 0) * 1000));
        BundleEvent chosen = new BundleEvent("close_start_end_time_select");
        chosen.setBundle(span);
        chosen.post();
        ListView channels = picker.findViewById(R.id.device_list_listview);
        // Row 0 is tapped before row 1, and each tapRow waits past the list's half-second tap
        // guard so the second tap is not ignored.
        PlayScreen.tapRow(channels, 0);
        PlayScreen.tapRow(channels, 1);
        // returnResult fails unless the picker is already finishing, so this also proves the
        // channel tap closed it.
        PlayScreen.returnResult(screen.activity, request, picker);

        LCOpenSDK_PlayWindow renderer = window.getCellPlayWindow(0).getLCPlayWindow();
        MainScreen.until(renderer::isPlayback);
        // nothing was recorded at 07:00: playback starts with the motion record at 07:30
        assertEquals(at(7, 30), renderer.getPlayTime());
        // One second of idle time after a start at 07:30:00 must show 07:30:01, which ties the
        // clock label to the renderer's time.
        MainScreen.idleFor(1000);
        assertEquals("07:30:01", MainScreen.text(page.getView().findViewById(R.id.play_time)));

        // the bar shows the recorded spans of the day (minutes from midnight)
        DateSeekBar bar = page.getView().findViewById(R.id.playBackSeekBar);
        // Only rectangles painted in this colour count as recorded spans; spansShown ignores the
        // bar's other paints.
        int fill = page.getResources().getColor(R.color.colour_video_all_timebg_n);
        // Read as start and end pairs: 0 to 360 is 00:00 to 06:00, 450 to 480 is 07:30 to 08:00
        // and 720 to 735 is 12:00 to 12:15, so the 12:05 target below lies inside a recorded span.
        assertEquals(Arrays.asList(0L, 360L, 450L, 480L, 720L, 735L), spansShown(bar, fill));

        // a tap on the bar at 12:05 moves playback there (within the bar's second per pixel)
        float secondsPerPixel = DateSeekBar.DAY_SECONDS / (float) bar.getWidth();
        // The bar keeps its progress, in seconds from the start of its day, at the centre. For
        // example, with 60 seconds per pixel, a target 600 seconds past the progress lands 10
        // pixels right of centre.
        float x = bar.getWidth() / 2f + (at(12, 5) - at(0, 0) - bar.getProgress()) / secondsPerPixel;
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, give the bar a tap with no movement.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 10, 0));
        MainScreen.idle();
        // The delta is one pixel's worth of seconds because a pixel, not a second, is the finest
        // position a tap can name.
        assertEquals(at(12, 5), renderer.getPlayTime(), secondsPerPixel);

        PlayScreen.tap(page.getView().findViewById(R.id.play_fast_btn));
        PlayScreen.tap(page.getView().findViewById(R.id.play_fast_btn));
        // Two steps up from normal speed must give a play speed of exactly 4.
        assertEquals(4f, renderer.getPlaySpeed(), 0);

        PlayScreen.tap(page.getView().findViewById(R.id.cut_btn));
        PlayScreen.tap(page.getView().findViewById(R.id.cut_start));
        // The play time is read as the cut starts so the saved file's name can be predicted below.
        long cutFrom = renderer.getPlayTime();
        // Two seconds of idle time give the cut some length before it is stopped.
        MainScreen.idleFor(2000);
        PlayScreen.tap(page.getView().findViewById(R.id.cut_stop));
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.dialog_positive).performClick();

        File videos = new File(StorageUtils.getRootPath(), "snapshot/video");
        // The expected prefix is the cut start formatted in the default zone; a start at 12:05:00
        // gives a prefix ending in 120500, followed by _ch in the file name.
        String name = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new Date(cutFrom * 1000));
        // Polls because the file may appear only after the dialog closes, and list() returns null
        // while the folder does not exist.
        MainScreen.until(() -> videos.list() != null && videos.list().length > 0);
        File[] saved = videos.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith(name + "_ch"));
        // A non-empty file shows that recorded data was written, not only that a name was created.
        assertTrue(saved[0].length() > 0);
    }

    /** The spans the bar draws in the colour, as minutes from the start of its day, in order. */
    private static List<Long> spansShown(DateSeekBar bar, int colour) {
        // Draws the bar into an off-screen bitmap of its own size so the canvas shadow records
        // every rectangle and the paint it used.
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        float secondsPerPixel = DateSeekBar.DAY_SECONDS / (float) bar.getWidth();
        // left is the time in seconds at pixel 0: half the width, in seconds, is taken off the
        // centred progress. With 1000 pixels at 60 seconds per pixel and a progress of 30000, left
        // is 0.
        float left = bar.getProgress() - bar.getWidth() / 2f * secondsPerPixel;
        List<Long> minutes = new ArrayList<>();
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            if (rect.paint.getColor() == colour) {
                // Each matching rectangle adds its start minute, then its end minute, rounded;
                // with left 0 and 60 seconds per pixel, rect.left 360 gives 21600 seconds, which
                // is 360 minutes.
                minutes.add((long) Math.round((rect.left * secondsPerPixel + left) / 60));
                minutes.add((long) Math.round((rect.right * secondsPerPixel + left) / 60));
            }
        }
        // The list keeps draw order, so the expected values in the test assume the bar paints its
        // spans from earliest to latest.
        return minutes;
    }
}
