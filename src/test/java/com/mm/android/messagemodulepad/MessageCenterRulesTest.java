/*
 * Tests the pad message center fragment against a cloud server that TestSession builds. setUp
 * gives one account eleven devices with two alarms each, signs in, loads the device list and
 * empties the message controller's cache. open() hosts the fragment and pumps the main looper
 * until eleven rows show. rows, findList and unread read the shown rows back out of the adapter
 * inside the pull-to-refresh list. Each test then clicks, refreshes or deletes on the page and
 * settles again before checking the rows or the server's alarm count.
 */
package com.mm.android.messagemodulepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodulepad.ui.MessageCenterFragment_pad;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The message center reads the devices in pages of ten and shows the newest cloud alarm of each
 * channel with the count of alarms newer than the one last opened; a deleted row takes its
 * channel's alarms with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterRulesTest {
    /**
     * Base time of every alarm: device d gets alarms at T0 + d*1000 and 500 ms later, so device 11
     * holds the newest alarms (T0+11500) and device 1 the oldest (T0+1500).
     */
    private static final long T0 = 1_700_000_000_000L;
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        // eleven devices: one more than a page
        for (int d = 1; d <= 11; d++) {
            // Zero-padded serials, SN-01 to SN-11, which the tests look rows up by.
            String sn = String.format("SN-%02d", d);
            server.addDevice("ann@example.com", sn, "Cam " + d, 1);
            // Both alarms go to channel "0", and the human one is 500 ms later, so each channel's
            // newest alarm is "human" and two alarms count as unread.
            server.addAlarm(sn, "0", "videoMotion", T0 + d * 1000L, false);
            server.addAlarm(sn, "0", "human", T0 + d * 1000L + 500, false);
        }
        TestSession.signIn();
        // Waits for the task's callback so the app's device list holds all eleven devices before
        // any page opens.
        TestSession.<Integer>await(cb -> new DeviceListTask(RuntimeEnvironment.getApplication(), "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        // Each test's page load starts with an empty message cache.
        AppSession.getMessageController().clearCache();
    }

    private static MessageCenterFragment_pad open() throws InterruptedException {
        MessageCenterFragment_pad page = new MessageCenterFragment_pad();
        Bundle args = new Bundle();
        args.putInt("from", 0);
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is available to settle and rows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Eleven rows means the second page of devices, holding the eleventh device, has been read
        // too.
        settle(page, 11);
        return page;
    }

    /** Lets the delayed refresh start and the pages come in, until the list has rows rows. */
    private static void settle(MessageCenterFragment_pad page, int rows) throws InterruptedException {
        settle(() -> rows(page).size() == rows);
    }

    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 100 ms of looper time plus 5 ms of real time for background work,
        // ending early once done holds; if it never holds, the loop just ends and the caller's
        // assertions report.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Gives work posted after the condition turned true another 300 ms to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<AlarmMessageInfo> rows(MessageCenterFragment_pad page) {
        ListView list = findList(page);
        // The list's adapter is a HeaderViewListAdapter because the list has header rows, so the
        // channel adapter must be unwrapped to reach the data.
        return ((com.mm.android.messagemodulepad.adapter.AlarmMessageChannelAdapter)
                ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    private static ListView findList(MessageCenterFragment_pad page) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.getView().findViewById(R.id.refresh_layout)).getRefreshableView();
    }

    private static int unread(MessageCenterFragment_pad page, String sn) {
        for (AlarmMessageInfo row : rows(page)) {
            if (sn.equals(row.getSnCode())) {
                return row.getUnreadCount();
            }
        }
        // -1 when no row has the serial, so a wait for a count can never match a missing row.
        return -1;
    }

    @Test
    public void allPagesOfDevicesAreReadWithTheNewestAlarmOfEachChannel() throws Exception {
        MessageCenterFragment_pad page = open();

        List<AlarmMessageInfo> rows = rows(page);
        assertEquals(11, rows.size());
        // Rows run newest alarm first, and SN-11 holds the latest alarm times.
        assertEquals("SN-11", rows.get(0).getSnCode());
        for (AlarmMessageInfo row : rows) {
            assertEquals("human", row.getType());
            // Nothing was opened yet, so both alarms of every channel count as unread.
            assertEquals(2, row.getUnreadCount());
        }
    }

    @Test
    public void openingARowReadsItsChannelUntilANewerAlarmComes() throws Exception {
        MessageCenterFragment_pad page = open();
        ListView list = findList(page);
        // rows follow the list's pull row and the group header
        list.performItemClick(list.getChildAt(0), 2, 2);
        // Opening SN-11's row brings its unread count to 0 in the controller's messages.
        assertEquals(0, AppSession.getMessageController().getMessages(true, true).get(0).getUnreadCount());

        // This alarm on SN-01 at T0+60000 is newer than every other, so SN-01 goes from 2 unread
        // to 3.
        server.addAlarm("SN-01", "0", "videoMotion", T0 + 60_000L, false);
        page.onRefresh(null);
        settle(() -> unread(page, "SN-01") == 3);
        for (AlarmMessageInfo row : rows(page)) {
            // SN-11 stays at 0 because nothing newer came for it, SN-01 has 3, and every other row
            // keeps its 2.
            int expected = "SN-11".equals(row.getSnCode()) ? 0 : "SN-01".equals(row.getSnCode()) ? 3 : 2;
            assertEquals(row.getSnCode(), expected, row.getUnreadCount());
        }
    }

    @Test
    public void deletingARowDeletesItsChannelsAlarms() throws Exception {
        MessageCenterFragment_pad page = open();
        String sn = rows(page).get(0).getSnCode();
        page.onDelete(0, 0, 0);
        settle(page, 10);

        assertEquals(10, rows(page).size());
        // Eleven devices with two alarms each made 22 alarms; the deleted row's channel took its 2
        // with it, leaving 20.
        assertEquals(20, server.alarmCount());
        for (AlarmMessageInfo row : rows(page)) {
            assertEquals(false, sn.equals(row.getSnCode()));
        }
    }
}
