/*
 * Drives the pad app end to end under Robolectric at a 1024 by 768 landscape size. A signed-in
 * cloud with one two-channel device gets one 30-second record on its second channel today. The
 * menu's cloud row opens the channel grid, the second tile opens that channel's record list, and
 * clicking the single record must show the playback page. The first play cell's renderer is then
 * checked for the record's length, for the play clock after ten seconds of idle time, and for a
 * title naming the device.
 */
package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.cloud.server.CloudServer;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.cloudstorage.CloudRecordQueryFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageFragment_pad;
import com.mm.android.playpad.playback.cloud.CloudPlaybackFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** A cloud record of the signed-in account, picked on the cloud storage pages, plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CloudPlaybackJobTest {
    private PlayScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void aCloudRecordPickedOnTheRecordPagePlaysToItsLength() throws Exception {
        CloudServer server = PlayScreen.signedInCloud("SN-J34", "Porch", 2);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 5);
        // The record runs from 00:05:00 to 00:05:30 today, 30 000 ms, which the renderer's play
        // length must later equal.
        long start = today.getTimeInMillis();
        server.addRecord("SN-J34", 1, CloudServer.PUBLIC_CLOUD, "AlarmMsg", start, start + 30000L);
        screen = PlayScreen.start();

        screen.tapMenuRow(R.string.menu_title_cloud);
        MainScreen.until(() -> screen.left() instanceof CloudStorageFragment_pad);
        GridView channels = screen.left().getView().findViewById(R.id.cloud_storage_channel_grid);
        MainScreen.idle();
        // Tile 1 is the second channel, matching the channel index 1 the record was added on.
        PlayScreen.tap(channels.getChildAt(1).findViewById(R.id.channel_fl));
        MainScreen.until(() -> screen.left() instanceof CloudRecordQueryFragment_pad);
        GridView records = PlayScreen.find(screen.left().getView(), GridView.class);
        // The list must hold exactly the one record added for this channel before it is clicked.
        MainScreen.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        Thread.sleep(550);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        MainScreen.idle();

        assertTrue(screen.left() instanceof CloudPlaybackFragment);
        PlayWindow window = PlayScreen.find(screen.left().getView(), PlayWindow.class);
        // Only the first cell of the play window is read, the cell the picked record is expected
        // to play in.
        LCOpenSDK_PlayWindow renderer = window.getCellPlayWindow(0).getLCPlayWindow();
        MainScreen.until(renderer::isPlayback);
        assertEquals(30000L, renderer.getPlayLength());
        MainScreen.idleFor(10000);
        // 10 000 ms of idle time must move the play clock to 10, so the clock counts seconds while
        // the length above counts milliseconds.
        assertEquals(10, renderer.getPlayTime());
        // the page's title names the device the record comes from
        assertEquals("Porch", MainScreen.text(PlayScreen.find(screen.left().getView().findViewById(R.id.title), TextView.class)));
    }
}
