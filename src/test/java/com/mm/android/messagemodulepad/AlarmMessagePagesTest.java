/*
 * Opens the pad alarm message page for one channel of a test device inside a bare FragmentActivity
 * and drives its day page against an in-process CloudServer. setUp stores 108 alarms and syncs the
 * device list. open adds the page and day hands back its first child, the day page, while settle
 * pumps the main looper until the page's requests finish. The rows, adapter and list helpers reach
 * into the day page's pull-to-refresh list, and hosts keeps every opened activity so that
 * closeHosts can tear it down after the test.
 */
package com.mm.android.messagemodulepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodule.ui.activity.AlarmMessageFragment;
import com.mm.android.messagemodule.ui.activity.DetailActivity;
import com.mm.android.messagemodulepad.adapter.AlarmMessageFragmentPagerAdapter_pad;
import com.mm.android.messagemodulepad.adapter.AlarmMessageListAdapter;
import com.mm.android.messagemodulepad.ui.AlarmMessageFragmentChild_pad;
import com.mm.android.messagemodulepad.ui.AlarmMessageFragment_pad;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A channel's alarms of a day: the pager hands each day page the channel and device, the page
 * reads the day newest first in pages of 100 (pull up for older ones, until there are none),
 * and the title bar's edit events mark read and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessagePagesTest {
    private CloudServer server;
    private long today;

    /** The hosts a test opened: ended after it, so that their day pages leave the event bus. */
    private static final List<ActivityController<FragmentActivity>> hosts = new ArrayList<>();

    @After
    public void closeHosts() {
        for (ActivityController<FragmentActivity> host : hosts) {
            // Pausing, stopping and destroying each host ends its fragments' lifecycles before the
            // next test opens new ones.
            host.pause().stop().destroy();
        }
        hosts.clear();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        server.addDevice("ann@example.com", "SN-A", "Hall", 2);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 10);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // today is 00:10 local time, so all 106 channel 1 alarms of the day, the latest 1,050 s
        // later, fall on the same date.
        today = c.getTimeInMillis();
        // the day before, one on the other channel, then 105 of this day: one more than a page
        server.addAlarm("SN-A", "1", "videoMotion", today, false);
        server.addAlarm("SN-A", "1", "videoMotion", today - 86_400_000L, false);
        for (int i = 0; i < 105; i++) {
            // The alarms are 10 s apart and alternate between two types, so the newest is at today
            // + 1,050,000 ms.
            server.addAlarm("SN-A", "1", i % 2 == 0 ? "videoMotion" : "human", today + (i + 1) * 10_000L, false);
        }
        // This channel 0 alarm and the day-before alarm are the two that the delete-all test
        // expects to remain.
        server.addAlarm("SN-A", "0", "videoMotion", today, false);
        TestSession.signIn();
        // Runs after signIn, because the task takes the session's token.
        TestSession.<Integer>await(cb -> new DeviceListTask(RuntimeEnvironment.getApplication(), "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds; each round advances the main looper 100 ms and sleeps 5 ms of
        // real time so that work off the main thread can post back. The final 300 ms runs what the
        // last round posted. A supplier that is never true, as after the last pull-up, runs every
        // round.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static AlarmMessageFragment_pad open() throws InterruptedException {
        AlarmMessageFragment_pad page = new AlarmMessageFragment_pad();
        Bundle args = new Bundle();
        args.putString(AlarmMessageFragment.KEY_DEVICE_SN, "SN-A");
        args.putString(AlarmMessageFragment.KEY_CHANNEL_ID, "1");
        args.putString("CHANNEL_NAME", "Hall-02");
        page.setArguments(args);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        hosts.add(host);
        FragmentActivity activity = host.get();
        // commitNow attaches the page synchronously, so its child fragments exist when day reads
        // them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static AlarmMessageFragmentChild_pad day(AlarmMessageFragment_pad page) {
        return (AlarmMessageFragmentChild_pad) page.getChildFragmentManager().getFragments().get(0);
    }

    private static List<AlarmMessage> rows(AlarmMessageFragmentChild_pad day) {
        ListView list = list(day).getRefreshableView();
        // Before the first load the list has no adapter, which reads as no rows.
        if (list.getAdapter() == null) {
            return java.util.Collections.emptyList();
        }
        return adapter(day).getData();
    }

    private static AlarmMessageListAdapter adapter(AlarmMessageFragmentChild_pad day) {
        // The ListView wraps the message adapter in a HeaderViewListAdapter because it has header
        // or footer views, and the wrapped adapter holds the rows.
        return (AlarmMessageListAdapter) ((HeaderViewListAdapter) list(day).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static PullToRefreshListView list(AlarmMessageFragmentChild_pad day) {
        return (PullToRefreshListView) day.getView().findViewById(R.id.message_refresh_list);
    }

    private static void pullUp(AlarmMessageFragmentChild_pad day) {
        // setRefreshing starts a refresh in the current mode, so the mode is set to the end first
        // to ask for older rows, then set back to both.
        list(day).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list(day).setRefreshing(false);
        list(day).setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Test
    public void thePagerHandsTheDayPageTheChannelAndDeviceInItsOrder() {
        AlarmMessageFragmentPagerAdapter_pad pager = new AlarmMessageFragmentPagerAdapter_pad(null, "SN-A", "Hall-02", "1", null);
        pager.setSelectedDate(null);
        // setSelectedDate(null) is called before getItem, and the item's arguments carry the
        // channel id, serial and name given to the constructor.
        Bundle args = pager.getItem(6).getArguments();
        assertEquals("1", args.getString(AlarmMessageFragmentChild_pad.childIdArg));
        assertEquals("SN-A", args.getString(AlarmMessageFragmentChild_pad.deviceIdArg));
        assertEquals("Hall-02", args.getString(AlarmMessageFragmentChild_pad.childNameArg));
    }

    @Test
    public void theDayIsReadNewestFirstInPagesOf100UntilNoneIsOlder() throws Exception {
        AlarmMessageFragmentChild_pad day = day(open());
        settle(() -> rows(day).size() == 100);
        assertEquals(100, rows(day).size());
        // Times come back in seconds, so the newest row reads (today + 1,050,000 ms) / 1000.
        assertEquals((today + 105 * 10_000L) / 1000, rows(day).get(0).getTime());
        assertEquals("1", rows(day).get(0).getChannelId());

        pullUp(day);
        settle(() -> rows(day).size() == 106);
        assertEquals(106, rows(day).size());
        // The 106th row is the 00:10 alarm at today / 1000; the day-before alarm and the channel 0
        // alarm never appear.
        assertEquals(today / 1000, rows(day).get(105).getTime());

        // nothing older of this day: the list stays
        pullUp(day);
        settle(() -> false);
        assertEquals(106, rows(day).size());
    }

    @Test
    public void aTapMarksReadAndOpensTheDetail() throws Exception {
        AlarmMessageFragmentChild_pad day = day(open());
        settle(() -> rows(day).size() == 100);
        ListView list = list(day).getRefreshableView();
        // List position 1 is the first row, because the list counts a header at position 0, and
        // only that row turns read.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals(MessageFlags.MessageReadState.Readed, rows(day).get(0).getReadState());
        assertEquals(MessageFlags.MessageReadState.Unread, rows(day).get(1).getReadState());
        Intent detail = shadowOf(day.getActivity()).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped message as a serializable MESSAGE_INFO extra.
        assertEquals(rows(day).get(0).getId(), ((AlarmMessage) detail.getSerializableExtra("MESSAGE_INFO")).getId());
    }

    @Test
    public void theEditEventsOfTheTitleBarDeleteTheChosenOnesOrTheWholeDay() throws Exception {
        AlarmMessageFragmentChild_pad day = day(open());
        settle(() -> rows(day).size() == 100);
        // The count starts at the 108 alarms stored in setUp.
        int before = server.alarmCount();
        long newest = rows(day).get(0).getId();

        Bundle edit = new Bundle();
        edit.putBoolean("edit", true);
        new MessageEvent("event_message_editmode", edit).post();
        ListView list = list(day).getRefreshableView();
        // In edit mode the same position-1 click selects the newest row for the delete event.
        list.performItemClick(adapter(day).getView(0, null, list), 1, 1);
        new MessageEvent("event_message_delete").post();
        // The delete goes to the server, so the wait is on the server's count, and the list's
        // first row is afterwards a different message.
        settle(() -> server.alarmCount() == before - 1);
        assertEquals(before - 1, server.alarmCount());
        assertTrue(rows(day).get(0).getId() != newest);

        edit.putBoolean("edit", true);
        new MessageEvent("event_message_editmode", edit).post();
        Bundle all = new Bundle();
        all.putBoolean("selectAll", true);
        // After the first delete 107 alarms remain, and select-all followed by delete takes the
        // 105 left on this channel's day.
        new MessageEvent("event_message_select_all", all).post();
        new MessageEvent("event_message_delete").post();
        // the whole day of the channel goes; the day before and the other channel stay
        settle(() -> server.alarmCount() == 2);
        assertEquals(2, server.alarmCount());
    }
}
