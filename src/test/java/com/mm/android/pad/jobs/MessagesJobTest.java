/*
 * Builds a cloud server, or saved devices and stored pushes, before the main activity starts,
 * opens the messages row from the left menu, then checks the tabs' lists, the right pane's detail
 * pages and the overlay's push configs. It looks into the simulated devices through sessions of
 * the test's own (siren, registration) and into the cloud server's device record, and it polls
 * with settle or MainScreen.until because the loads and saves run in the background. The push
 * center holds its cloud and local tabs as tagged child fragments; detail pages go to the right
 * pane, while subscriptions and configs replace one another in R.id.right_content.
 */
package com.mm.android.pad.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.base.selection.SelectionHolder;
import com.mm.android.direct.alarm.eventmanager.AlarmEvent;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodulepad.adapter.AlarmMessageChannelAdapter;
import com.mm.android.messagemodulepad.adapter.AlarmMessageListAdapter;
import com.mm.android.messagemodulepad.ui.AlarmMessageFragment_pad;
import com.mm.android.messagemodulepad.ui.MessageCenterFragment_pad;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.pad.messagecenter.DevicePushFragment_pad;
import com.mm.android.pad.messagecenter.LocalPusDetailFragment_pad;
import com.mm.android.pad.messagecenter.MessageItem;
import com.mm.android.pad.messagecenter.PushCenterFragment_pad;
import com.mm.android.pad.messagecenter.PushCloudConfigFragment_pad;
import com.mm.android.pad.messagecenter.PushConfigFragment_pad;
import com.mm.android.pad.messagecenter.PushFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.push.PushConfigManager;
import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.DeviceInfo;
import com.mm.push.PushInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The messages row. Its cloud tab lists the newest cloud alarm of each channel of the
 * signed-in account, a row opens the channel's alarms of the day; its device tab lists the pushes
 * stored on the tablet, a row opens the push's detail; a camera's push that arrives reloads it and
 * its notification opens it, an alarm box's is listed under the boxes, where the box's alarm
 * is cancelled; a door station is subscribed to its pushes,
 * the push config of a recorder is saved on the device and read back, and so is the push config of a
 * cloud device on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class MessagesJobTest {
    /**
     * The application context, used for shared preferences, resources, the package name and the
     * cloud tasks.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
        // the category picked is kept while the app runs: none for another test
        SelectionHolder.instance = null;
    }

    /** Lets the pages' delayed loads run until done. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each moving the looper clock 100 ms and sleeping 5 ms of wall time
        // for background threads: up to 20 s of looper time and about 1 s of sleep. It never fails
        // itself; the caller's asserts report a load that did not finish.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // A further 300 ms after done lets work queued by the last load run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The porch camera SN-J5 of ann@example.com, with the alarms of today, synced to this tablet. */
    private void cloudWithAlarms(long today) throws Exception {
        // The account is signed in before the activity starts, so the app opens logged in.
        CloudServer server = MainScreen.signedInCloud();
        // A camera with two channels, whose ids are the strings 0 and 1 in the alarms below.
        server.addDevice("ann@example.com", "SN-J5", "Porch", 2);
        // Channel 0 gets two alarms, motion at 10 s and human at 20 s after today(), and channel 1
        // one motion alarm at 30 s, so the newest per channel is human on 0 and motion on 1.
        server.addAlarm("SN-J5", "0", "videoMotion", today + 10_000L, false);
        server.addAlarm("SN-J5", "0", "human", today + 20_000L, false);
        server.addAlarm("SN-J5", "1", "videoMotion", today + 30_000L, false);
        // Syncs the account's devices into the tablet's store, blocking until the task's callback
        // delivers its result.
        TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
    }

    private static long today() {
        Calendar c = Calendar.getInstance();
        // Ten minutes past midnight of the current day; alarms 10, 20 and 30 s later stay within
        // the same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 10);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private PushCenterFragment_pad openMessages() {
        // The messages row shows the push center in the left pane.
        return (PushCenterFragment_pad) screen.tapMenuRow(R.string.menu_title_message);
    }

    private static ListView cloudList(Fragment page) {
        // The pull-to-refresh wrapper holds the real ListView.
        return ((PullToRefreshListView) page.getView().findViewById(R.id.refresh_layout)).getRefreshableView();
    }

    private static List<AlarmMessageInfo> cloudRows(Fragment page) {
        ListView list = cloudList(page);
        // Before the first load the list has no adapter; an empty answer lets settle's check run
        // without failing.
        if (list.getAdapter() == null) {
            return Collections.emptyList();
        }
        // The pull header wraps the adapter, so the channel adapter is reached through
        // getWrappedAdapter.
        return ((AlarmMessageChannelAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    private MessageCenterFragment_pad openCloudTab() throws InterruptedException {
        PushCenterFragment_pad center = openMessages();
        // After the tab button is tapped, the cloud tab is found as a child fragment by its tag.
        MainScreen.tap(center, R.id.push_center_tab_cloud);
        MessageCenterFragment_pad cloud = (MessageCenterFragment_pad) center.getChildFragmentManager()
                .findFragmentByTag("push_center_cloud");
        // Two rows, one per channel, mean the cloud load is done.
        settle(() -> cloudRows(cloud).size() == 2);
        return cloud;
    }

    @Test
    public void cloudTabListsTheNewestAlarmOfEachChannel() throws Exception {
        long today = today();
        cloudWithAlarms(today);
        screen = MainScreen.start();

        MessageCenterFragment_pad cloud = openCloudTab();
        List<AlarmMessageInfo> rows = cloudRows(cloud);
        assertEquals(2, rows.size());
        for (AlarmMessageInfo row : rows) {
            assertEquals("SN-J5", row.getSnCode());
            // Channel 0's newest is the human alarm at 20 s; channel 1 has only its motion alarm.
            assertEquals("0".equals(row.getChannelId()) ? "human" : "videoMotion", row.getType());
        }
    }

    @Test
    public void aCloudRowOpensTheChannelsAlarmsOfTheDay() throws Exception {
        long today = today();
        cloudWithAlarms(today);
        screen = MainScreen.start();
        MessageCenterFragment_pad cloud = openCloudTab();
        // The row order is not fixed, so channel 0's index is taken from the data.
        int row = "0".equals(cloudRows(cloud).get(0).getChannelId()) ? 0 : 1;

        // Waits out the tap guard before the click.
        MainScreen.pause();
        // rows follow the list's pull row and the group header
        cloudList(cloud).performItemClick(null, row + 2, row + 2);
        MainScreen.idle();

        assertTrue(screen.right() instanceof AlarmMessageFragment_pad);
        AlarmMessageFragment_pad alarms = (AlarmMessageFragment_pad) screen.right();
        // The channel's alarms open in the right pane; its first child fragment is the day's list.
        Fragment day = alarms.getChildFragmentManager().getFragments().get(0);
        ListView list = ((PullToRefreshListView) day.getView().findViewById(R.id.message_refresh_list)).getRefreshableView();
        // The adapter is set late, so it is checked before the rows are counted.
        settle(() -> list.getAdapter() != null && dayRows(list).size() == 2);
        List<AlarmMessage> rows = dayRows(list);
        assertEquals(2, rows.size());
        // Newest first, times in seconds: row 0 is the human alarm at (today + 20000) / 1000, row
        // 1 the motion alarm of channel 0; channel 1's alarm is not listed.
        assertEquals((today + 20_000L) / 1000, rows.get(0).getTime());
        assertEquals("0", rows.get(1).getChannelId());
    }

    private static List<AlarmMessage> dayRows(ListView list) {
        // The same header unwrapping as cloudRows, for the day list's adapter.
        return ((AlarmMessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getData();
    }

    /** A push record as the push intake stores it, under its key (field 7). */
    private void storePush(int key, DeviceInfo device, int channel, String type, String time) {
        // Ten fields joined by ::; for key 2 on channel 1 it reads
        // Recorder::<id>::1::VideoMotion::<time>::push2::1::2::0::1.
        String record = device.getDeviceName() + "::" + device.getDeviceId() + "::" + channel + "::" + type + "::" + time
                + "::push" + key + "::" + channel + "::" + key + "::0::1";
        // Stored in the pushMessage preferences with the key as a string; commit writes before
        // returning, so the page finds it when it starts.
        context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).edit().putString(String.valueOf(key), record).commit();
    }

    @Test
    public void deviceTabListsTheStoredPushesAndOpensADetail() throws Exception {
        // A fresh session, so no cloud account and only the recorder saved below.
        MainScreen.freshStandIns();
        DeviceInfo nvr = MainScreen.saveDevice(new DeviceInfo(), "Recorder", "192.0.2.10", "admin123", 0, 4);
        storePush(1, nvr, 0, "VideoMotion", "2024-05-01 08:00:00");
        storePush(2, nvr, 1, "VideoMotion", "2024-05-01 09:00:00");
        screen = MainScreen.start();

        PushCenterFragment_pad center = openMessages();
        // The all category lists pushes of every kind of device.
        MainScreen.tap(center, R.id.push_center_category_all);
        PushFragment_pad local = (PushFragment_pad) center.getChildFragmentManager().findFragmentByTag("push_center_local");
        ListView list = (ListView) local.getView().findViewById(R.id.device_listview);
        // The local list loads in the background; both stored pushes must be listed.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        MessageItem newest = (MessageItem) list.getAdapter().getItem(0);
        // The push with the later time comes first: key 2, on channel 1.
        assertEquals("2", newest.key);
        assertEquals("VideoMotion", newest.type);

        MainScreen.tapRow(list, 0);
        // A local push's detail opens in the right pane, with the push's time and device name as
        // arguments.
        assertTrue(screen.right() instanceof LocalPusDetailFragment_pad);
        assertEquals("2024-05-01 09:00:00", screen.right().getArguments().getString("messageTime"));
        assertEquals("Recorder", screen.right().getArguments().getString("deviceName"));
    }

    /** The device tab of the messages page, on the category with this button. */
    private PushFragment_pad localPage(int category) {
        PushCenterFragment_pad center = openMessages();
        // The category button chooses which device kind the local tab lists.
        MainScreen.tap(center, category);
        return (PushFragment_pad) center.getChildFragmentManager().findFragmentByTag("push_center_local");
    }

    @Test
    public void aCameraPushReloadsTheOpenMessagesPageAndItsNotificationOpensIt() throws Exception {
        MainScreen.freshStandIns();
        DeviceInfo nvr = MainScreen.saveDevice(new DeviceInfo(), "Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = MainScreen.start();
        ListView list = (ListView) MainScreen.view(localPage(R.id.push_center_category_camera), R.id.device_listview);
        // The camera category starts empty, as no push is stored yet.
        assertEquals(0, list.getAdapter().getCount());

        // The push names channel 1, in the same layout storePush writes, and goes through the push
        // receiver.
        MainScreen.push("Recorder::" + nvr.getDeviceId() + "::1::VideoMotion::2024-05-01 09:00:00::push7::1::0::0::2");
        // No tap follows; the open page lists the push once it has reloaded.
        settle(() -> list.getAdapter().getCount() == 1);
        MessageItem row = (MessageItem) list.getAdapter().getItem(0);
        assertEquals("VideoMotion", row.type);
        // The row shows the channel one higher than the record's field: 1 becomes 2.
        assertEquals("2", row.channel);

        // Delivers the notification's intent to the running activity as a new intent, as a tap on
        // it would.
        screen.controller.newIntent(MainScreen.notificationIntent());
        MainScreen.idle();
        // The left pane's page receives the stored record unchanged as its msg argument.
        assertEquals(row.rawMessage, screen.left().getArguments().getString("msg"));
    }

    @Test
    public void aBoxAlarmIsListedUnderAlarmBoxesAndCancelledThere() throws Exception {
        MainScreen.freshStandIns();
        // An alarm box with strategy 2 and no channels, so saveDevice adds none.
        AlarmBoxSource box = MainScreen.saveDevice(new AlarmBoxSource(), "Box", "192.0.2.13", "box12345", 2, 0);
        // Turns the box's alarm output on before the app starts, so the cancel below has a state
        // to clear.
        siren(1);
        screen = MainScreen.start();
        PushFragment_pad local = localPage(R.id.push_center_category_box);
        ListView list = (ListView) MainScreen.view(local, R.id.device_listview);

        MainScreen.push("Box::" + box.getDeviceId() + "::2::AlarmLocal::2024-05-01 10:00:00::push1::2::0::0::2");
        settle(() -> list.getAdapter().getCount() == 1);
        // Box alarms are listed as AlarmEvent items wrapping the alarm message.
        com.mm.data.AlarmMessage alarm = ((AlarmEvent) list.getAdapter().getItem(0)).getMessage();
        assertEquals("AlarmLocal", alarm.getType());
        // Unlike the camera row, the channel index stays at the record's field, 2.
        assertEquals(2, alarm.getChannelIndex());
        // The box's notification carries its device id as box_id; the default of -1 stands for a
        // missing extra.
        assertEquals(box.getDeviceId(), MainScreen.notificationIntent().getIntExtra("box_id", -1));

        // cancel alarm: the box's row in the popup of the button (after the list's header)
        MainScreen.tap(local, R.id.alarm_cancle);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MainScreen.tapRow((ListView) popup.getContentView().findViewById(R.id.favorite_list), 1);
        // Cancelling runs in the background; the box is read again until its output reports off.
        MainScreen.until(() -> siren(-1) == 0);
        assertEquals(0, siren(-1));
    }

    /** Sets the state of the box's alarm output (0 off, 1 on; -1 keeps it) and answers it. */
    private static int siren(int state) {
        // A fresh session per call, logged out before returning, so the read never depends on the
        // app's login.
        long handle = MainScreen.deviceSession("192.0.2.13", "box12345");
        ALARM_CONTROL[] outputs = {new ALARM_CONTROL()};
        // A negative state skips the write and only reads.
        if (state >= 0) {
            outputs[0].state = (short) state;
            // Control type 2 with one entry; the query below uses the same type.
            INetSDK.SetIOControlState(handle, 2, outputs, 1);
        }
        // Reads back into the same array, waiting up to 5000 ms; the returned state is what the
        // box now keeps.
        INetSDK.QueryIOControlState(handle, 2, outputs, new Integer(0), 5000);
        INetSDK.Logout(handle);
        return outputs[0].state;
    }

    /** The page of the overlay, where the subscriptions and push configs open. */
    private Fragment overlay() {
        // Subscriptions, push configs and their pickers replace one another in this container.
        return screen.activity.getSupportFragmentManager().findFragmentById(R.id.right_content);
    }

    /** The push registration the device keeps for this tablet. */
    private static PushInfo registration(String ip, String password) {
        long handle = MainScreen.deviceSession(ip, password);
        PushInfo info = new PushInfo();
        // Reads the push config for all channels (-1) into info, waiting up to 5000 ms.
        INetSDK.GetNewDevConfig(handle, PushConfigManager.PUSH_CONFIG, -1, info, null, 5000);
        INetSDK.Logout(handle);
        return info;
    }

    /** Taps the row of the device in the subscription list, which opens its push config. */
    private PushConfigFragment_pad openPushConfig(DevicePushFragment_pad devices, DeviceInfo device) throws InterruptedException {
        ListView rows = ((PullToRefreshListView) devices.getView().findViewById(R.id.device_listview)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView desc = (TextView) row.findViewById(R.id.device_push_desc);
            // Rows carry the device id in the hint of their description; rows without that view
            // are skipped.
            if (desc != null && String.valueOf(device.getDeviceId()).contentEquals(desc.getHint())) {
                MainScreen.pause();
                rows.performItemClick(row, i, i);
                // The config page opens in the overlay after a load, so the helper waits for it.
                MainScreen.until(() -> overlay() instanceof PushConfigFragment_pad);
                PushConfigFragment_pad config = (PushConfigFragment_pad) overlay();
                // Lets the page's first load run before the page is used.
                MainScreen.idle();
                return config;
            }
        }
        throw new AssertionError("no row of " + device.getDeviceName());
    }

    private static View saveButton(Fragment config) {
        // The save control is the right image of the title bar; the tests wait for it to turn
        // visible as the sign the page is ready.
        return config.getView().findViewById(R.id.title_layout).findViewById(R.id.title_right_image);
    }

    /** The row of the alarm inputs in the push config, and the channels it shows chosen. */
    private int alarmInputRow(ListView types) {
        // The fourth entry of the push_type array names the alarm inputs row; rows are matched by
        // this text, not by position.
        String alarmInputs = context.getResources().getStringArray(R.array.push_type)[3];
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if (alarmInputs.contentEquals(((TextView) row.findViewById(R.id.device_item_desc)).getText())) {
                return i;
            }
        }
        throw new AssertionError("no alarm input row");
    }

    private static String shown(ListView types, int row) {
        // The device_state text of a type row, which is what the page shows chosen for that type.
        return ((TextView) types.getAdapter().getView(row, null, types).findViewById(R.id.device_state)).getText().toString();
    }

    @Test
    public void recorderPushConfigIsSavedOnTheDeviceAndReadBack() throws Exception {
        MainScreen.freshStandIns();
        DeviceInfo nvr = MainScreen.saveDevice(new DeviceInfo(), "Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = MainScreen.start();
        PushCenterFragment_pad center = openMessages();
        // Subscriptions open in the overlay.
        MainScreen.tap(center, R.id.push_center_subscribe);
        DevicePushFragment_pad devices = (DevicePushFragment_pad) overlay();

        // Push on, the second alarm input chosen in the picker, saved.
        PushConfigFragment_pad config = openPushConfig(devices, nvr);
        // Switches push on; the save control appears only afterwards, so the test waits for it.
        MainScreen.tap(config, R.id.push_config_enable_img);
        MainScreen.until(() -> saveButton(config).getVisibility() == View.VISIBLE);
        ListView types = (ListView) config.getView().findViewById(R.id.common_list);
        // The alarm input row opens a picker in the overlay.
        MainScreen.tapRow(types, alarmInputRow(types));
        Fragment picker = overlay();
        ListView options = (ListView) picker.getView().findViewById(R.id.list);
        // Option 1 is the second alarm input.
        MainScreen.tapRow(options, 1);
        // The picker's left title image goes back to the config page, which keeps the choice.
        MainScreen.tap(picker.getView().findViewById(R.id.title_layout).findViewById(R.id.title_left_image));
        assertEquals(((SpinnerItem) options.getAdapter().getItem(1)).title,
                shown(types, alarmInputRow(types)));
        MainScreen.tap(saveButton(config));
        // Waits until the recorder's registration holds the period the page writes when saving.
        MainScreen.until(() -> registration("192.0.2.10", "admin123").period == 500654080L);

        PushInfo saved = registration("192.0.2.10", "admin123");
        assertEquals(500654080L, saved.period);
        // The second input is stored as input 1 under AlarmLocal.
        assertEquals(Collections.singletonList(1), saved.events.get("AlarmLocal"));

        // Opened again, the page shows what was saved.
        MainScreen.until(() -> overlay() instanceof DevicePushFragment_pad);
        PushConfigFragment_pad again = openPushConfig((DevicePushFragment_pad) overlay(), nvr);
        MainScreen.until(() -> saveButton(again).getVisibility() == View.VISIBLE);
        ListView typesAgain = (ListView) again.getView().findViewById(R.id.common_list);
        // The reopened page reads the device again and shows the same text as before saving.
        assertEquals(shown(types, alarmInputRow(types)), shown(typesAgain, alarmInputRow(typesAgain)));
    }

    @Test
    public void doorStationSubscribedInTheSubscriptionsIsAskedForItsPushes() throws Exception {
        MainScreen.freshStandIns();
        // A door station: a CameraDevice with strategy 1 and one channel.
        CameraDevice door = MainScreen.saveDevice(new CameraDevice(), "Door", "192.0.2.12", "vto12345", 1, 1);
        screen = MainScreen.start();
        PushCenterFragment_pad center = openMessages();
        MainScreen.tap(center, R.id.push_center_subscribe);
        DevicePushFragment_pad devices = (DevicePushFragment_pad) overlay();

        ListView rows = ((PullToRefreshListView) devices.getView().findViewById(R.id.device_listview)).getRefreshableView();
        View row = null;
        // Finds the door's row by the id in its description hint; row stays null when none
        // matches.
        for (int i = 0; i < rows.getAdapter().getCount() && row == null; i++) {
            View candidate = rows.getAdapter().getView(i, null, rows);
            TextView desc = (TextView) candidate.findViewById(R.id.device_push_desc);
            if (desc != null && String.valueOf(door.getDeviceId()).contentEquals(desc.getHint())) {
                row = candidate;
            }
        }
        // The row's own switch subscribes without opening a config page.
        MainScreen.tap(row.findViewById(R.id.device_push_switch));
        MainScreen.until(() -> registration("192.0.2.12", "vto12345").period == 500654080L);

        PushInfo on = registration("192.0.2.12", "vto12345");
        assertEquals(500654080L, on.period);
        // The registration names this app's package.
        assertEquals(context.getPackageName(), on.appId);
        // The door station is registered for CallNoAnswered on channel 0.
        assertEquals(Collections.singletonList(0), on.events.get("CallNoAnswered"));
    }

    /** Taps the row of the account's cloud device in the cloud subscriptions, which opens its push config. */
    private PushCloudConfigFragment_pad openCloudPushConfig(DevicePushFragment_pad devices) throws InterruptedException {
        ListView rows = ((PullToRefreshListView) devices.getView().findViewById(R.id.device_listview)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView desc = (TextView) row.findViewById(R.id.device_push_desc);
            // Picks the first row whose hint, read as an integer, is at least 1,000,000; a hint
            // that is not a number throws.
            if (desc != null && desc.getHint() != null && Integer.parseInt(desc.getHint().toString()) >= 1000000) {
                MainScreen.pause();
                rows.performItemClick(row, i, i);
                MainScreen.until(() -> overlay() instanceof PushCloudConfigFragment_pad);
                MainScreen.idle();
                return (PushCloudConfigFragment_pad) overlay();
            }
        }
        throw new AssertionError("no cloud device row");
    }

    @Test
    public void cloudDevicePushConfigIsSavedOnTheCloudAndReadBack() throws Exception {
        // Sign-in, device and sync all happen before the activity starts.
        CloudServer server = MainScreen.signedInCloud();
        // Garage is the account's only device, with two channels.
        server.addDevice("ann@example.com", "SN-J55", "Garage", 2);
        TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        screen = MainScreen.start();
        PushCenterFragment_pad center = openMessages();
        // The cloud tab is chosen before the subscriptions open, so they list cloud devices.
        MainScreen.tap(center, R.id.push_center_tab_cloud);
        MainScreen.tap(center, R.id.push_center_subscribe);

        // Push on, motion detection of the second channel chosen in the picker, saved.
        PushCloudConfigFragment_pad config = openCloudPushConfig((DevicePushFragment_pad) overlay());
        MainScreen.tap(config, R.id.push_config_enable_img);
        ListView types = (ListView) config.getView().findViewById(R.id.common_list);
        // Row 0 of the types is motion detection; it opens the channel picker.
        MainScreen.tapRow(types, 0);
        Fragment picker = overlay();
        ListView options = (ListView) picker.getView().findViewById(R.id.list);
        // Option 1 is the second channel.
        MainScreen.tapRow(options, 1);
        MainScreen.tap(picker.getView().findViewById(R.id.title_layout).findViewById(R.id.title_left_image));
        String chosen = ((SpinnerItem) options.getAdapter().getItem(1)).title;
        assertEquals(chosen, shown(types, 0));
        MainScreen.tap(saveButton(config));
        // The server's own record of the device, whose alarmTypes map is polled below.
        CloudServer.Device device = server.device("SN-J55");
        // The map runs channel index to alarm type to flag; an absent channel reads as not yet
        // saved.
        MainScreen.until(() -> Boolean.TRUE.equals(device.alarmTypes.getOrDefault(1, Collections.emptyMap()).get("motionDetect")));

        assertEquals(Boolean.TRUE, device.alarmTypes.get(1).get("motionDetect"));
        // Channel 0 is saved with motion off.
        assertEquals(Boolean.FALSE, device.alarmTypes.get(0).get("motionDetect"));

        // Opened again, the page shows what was saved.
        MainScreen.until(() -> overlay() instanceof DevicePushFragment_pad);
        // the page stores the saved config on the tablet in the background
        DeviceDao saved = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
        // Waits until the tablet's own record of the device reads subscription 1 before the page
        // is reopened.
        MainScreen.until(() -> "1".equals(saved.getDeviceBySN("SN-J55").getAlarmSunscription()));
        PushCloudConfigFragment_pad again = openCloudPushConfig((DevicePushFragment_pad) overlay());
        // The reopened page shows push on, and the chosen channel for motion in row 0.
        assertTrue(again.getView().findViewById(R.id.push_config_enable_img).isSelected());
        assertEquals(chosen, shown(typesOf(again), 0));
    }

    private static ListView typesOf(Fragment config) {
        // The types list of either kind of config page.
        return (ListView) config.getView().findViewById(R.id.common_list);
    }
}
