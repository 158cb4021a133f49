package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The menu's playback page switched to pictures: the pictures of a recorder channel over a
 * time range picked in the chooser (which refuses more than 10 minutes) are downloaded into files
 * and shown.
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
        screen.tapMenuRow(R.string.menu_title_playback);
        Fragment parent = screen.left();
        PlayScreen.tap(parent.getView().findViewById(R.id.play_tab_picture));
        PlaybackPicureFragment<?> page = (PlaybackPicureFragment<?>) parent.getChildFragmentManager()
                .findFragmentById(R.id.play_parent_container);

        // the empty main window opens the chooser: 1 May 2024 08:00 to 08:05 (as its date dialog reports a day)
        PlayScreen.tap(page.getView().findViewById(R.id.source));
        ShadowActivity.IntentForResult request = PlayScreen.take(screen.activity, DeviceListActivity_pad.class);
        DeviceListActivity_pad picker = screen.launch(DeviceListActivity_pad.class, request.intent);
        Bundle span = new Bundle();
        span.putSerializable("start_time", at(8, 0));
        span.putSerializable("end_time", at(8, 5));
        BundleEvent chosen = new BundleEvent("close_start_end_time_select");
        chosen.setBundle(span);
        chosen.post();

        // the date dialog refuses an end at 08:15 (more than 10 minutes) and takes 08:10
        PlayScreen.tap(picker.findViewById(R.id.device_list_playback_date));
        Dialog dates = ShadowDialog.getLatestDialog();
        TimePicker time = dates.findViewById(R.id.dialog_playback_timepicker);
        dates.findViewById(R.id.dialog_playback_date_end).performClick();
        time.setMinute(15);
        dates.findViewById(R.id.dialog_playback_date_save).performClick();
        assertEquals(picker.getString(R.string.pb_picture_time_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dates.isShowing());
        time.setMinute(10);
        dates.findViewById(R.id.dialog_playback_date_save).performClick();
        MainScreen.idle();
        assertFalse(dates.isShowing());

        // the recorder's first channel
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
