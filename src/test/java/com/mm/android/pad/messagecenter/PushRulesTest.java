/*
 * Tests how push alarm records kept in the "pushMessage" shared preferences are filtered by type,
 * turned into list rows and deleted, and what push registration a device keeps when its switch on
 * the device push page is toggled. setUp reopens the channel id database, starts TestSession and
 * the login manager, and saves a recorder used throughout. store writes records straight into the
 * preferences in their ten-field "::" form; load runs PushMessageLoader and idles the main looper
 * until its handler is called. The subscription test reads each device's registration back through
 * a login and INetSDK.GetNewDevConfig, then compares the period, type, appId and events.
 */
package com.mm.android.pad.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.pad.messagecenter.loader.PushMessageLoader;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.commonmodule.push.PushConfigManager;
import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.push.PushInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stored push records by alarm type, their rows and deletion, and the pushes a device is asked
 * for: subscribing sends period 500654080 with the events, cancelling period 1000 with none.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private Context context;
    /**
     * The recorder saved in setUp with strategy 0; its id goes into the stored records, and the
     * last test checks it stays unsubscribed.
     */
    private DeviceInfo nvr;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Any database an earlier test left open is closed before init runs again on this
        // application.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(context);
        TestSession.init(context);
        // The login manager singleton is created before any device is saved or logged in.
        DeviceLoginManager.getInstance();
        nvr = save(new DeviceInfo(), "Recorder", "192.0.2.10", "admin123", 0);
    }

    /**
     * Fills in the device with port 37777, user admin and one channel; strategy is 0 for the
     * recorder, 1 for the door and 2 for the box in this file. The device read back from
     * DeviceManager is returned, which callers cast to the type they passed in.
     */
    private static DeviceInfo save(DeviceInfo device, String name, String ip, String password, int strategy) {
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(1);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        return DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
    }

    /** A record as the push intake stores it, under its key (field 7). */
    private void store(int key, int deviceId, int channel, String type, String time, String read) {
        // Fields in order: device name, device id, channel, type, time, "push" plus key, channel,
        // key, read flag, and 1. Example: store(2, id, 1, "VideoMotion", t, "0") writes
        // "Recorder::id::1::VideoMotion::t::push2::1::2::0::1" under the preference key "2".
        String record = "Recorder::" + deviceId + "::" + channel + "::" + type + "::" + time + "::push" + key + "::"
                + channel + "::" + key + "::" + read + "::1";
        prefs().edit().putString(String.valueOf(key), record).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of advancing the main looper 100 ms and sleeping 5 ms. Unlike waitFor
        // there is no assert; callers check the outcome afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private List<Object> load(int category, String type) throws InterruptedException {
        final boolean[] done = new boolean[1];
        // The handler runs on the main looper, so done only flips while settle idles it.
        PushMessageLoader.getInstance().load(context, category, type, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done[0] = true;
            }
        });
        settle(() -> done[0]);
        // A copy is returned so a later load cannot change the rows a test already holds.
        return new ArrayList<>(PushMessageLoader.getInstance().getMessages());
    }

    @Test
    public void aPushOfADeviceTheTabletDoesNotHaveIsDropped() throws Exception {
        // The device id is one past the recorder's, so no saved device matches it and the push
        // leaves neither a record nor a notification.
        MainScreen.push("Gone::" + (nvr.getDeviceId() + 1) + "::0::VideoMotion::2024-05-01 08:00:00::push1::0::0::0::2");

        assertTrue(PushMessageManager.getInstance(context).getPushMessages("all").isEmpty());
        assertTrue(MainScreen.notifications().isEmpty());
    }

    @Test
    public void theTypeFilterChoosesTheRecordsAndDeletesOnlyThose() throws Exception {
        store(1, nvr.getDeviceId(), 0, "VideoMotion", "2024-05-01 08:00:00", "0");
        store(2, nvr.getDeviceId(), 1, "FaceDetection", "2024-05-01 08:01:00", "0");
        store(3, nvr.getDeviceId(), 0, "CrossLineDetection", "2024-05-01 08:02:00", "0");
        // The first and last markers are left at 0 by the type clear below.
        prefs().edit().putInt("first", 0).putInt("last", 1).commit();
        PushMessageManager records = PushMessageManager.getInstance(context);

        assertEquals(3, records.getPushMessages("all").size());
        assertEquals(1, records.getPushMessages("VideoMotion").size());
        assertEquals(1, records.getPushMessages("FaceDetection").size());
        // The CrossLineDetection record is returned for "other", as it matches neither named type.
        assertTrue(records.getPushMessages("other").get(0).contains("::CrossLineDetection::"));

        records.clearByType("FaceDetection");
        assertEquals(2, records.getPushMessages("all").size());
        assertEquals(0, records.getPushMessages("FaceDetection").size());
        assertEquals(0, prefs().getInt("first", -1));

        // Removing by device id clears the two records still stored.
        records.removeByDeviceId(nvr.getDeviceId());
        assertEquals(0, records.getPushMessages("all").size());
    }

    @Test
    public void storedRecordsBecomeRowsNewestFirstWithTheirFields() throws Exception {
        store(1, nvr.getDeviceId(), 0, "VideoMotion", "2024-05-01 08:00:00", "1");
        store(2, nvr.getDeviceId(), 1, "VideoMotion", "2024-05-01 09:00:00", "0");
        // Device 999 was never saved, so this record gives no row and only two remain.
        store(3, 999, 0, "VideoMotion", "2024-05-01 10:00:00", "0");

        List<Object> rows = load(1, "all");
        assertEquals(2, rows.size());
        MessageItem newest = (MessageItem) rows.get(0);
        assertEquals("2", newest.key);
        assertEquals("2", newest.channel);
        assertEquals("VideoMotion", newest.type);
        assertEquals("push2", newest.alarmId);
        assertEquals("0", newest.readState);
        // pushType is the last field of the record.
        assertEquals("1", newest.pushType);
        assertTrue(newest.deviceName.startsWith("Recorder - "));
        assertEquals("1", ((MessageItem) rows.get(1)).readState);
        // Category 1 with a type no record has, and category 2, both give no rows.
        assertTrue(load(1, "FaceDetection").isEmpty());
        assertTrue(load(2, "all").isEmpty());
    }

    @Test
    public void aRecordWithElevenFieldsIsListedBesideTheOthers() throws Exception {
        // An eleven-field record added through the manager; its ninth field, "Porch", becomes the
        // camera name.
        PushMessageManager.getInstance(context).addMessage(("Recorder::" + nvr.getDeviceId()
                + "::0::VideoMotion::2024-05-01 09:00:00::push2::0::0::Porch::0::2").split("::"));
        store(1, nvr.getDeviceId(), 0, "VideoMotion", "2024-05-01 08:00:00", "0");

        List<Object> rows = load(1, "all");
        assertEquals(2, rows.size());
        // Rows from both forms are sorted together, newest first.
        assertEquals("push2", ((MessageItem) rows.get(0)).alarmId);
        assertEquals("Porch", ((MessageItem) rows.get(0)).cameraName);
        assertEquals("push1", ((MessageItem) rows.get(1)).alarmId);
    }

    @Test
    public void deletingARowOfTheListRemovesItsRecord() throws Exception {
        store(1, nvr.getDeviceId(), 0, "VideoMotion", "2024-05-01 08:00:00", "0");
        store(2, nvr.getDeviceId(), 0, "VideoMotion", "2024-05-01 09:00:00", "0");
        PushFragment_pad page = new PushFragment_pad();
        page.setArguments(new Bundle());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The category is set after the page is attached; rows then load and settle waits for
        // both.
        page.setCategory(1);
        ListView list = (ListView) page.getView().findViewById(R.id.device_listview);
        settle(() -> list.getAdapter().getCount() == 2);

        // Row 0 is the newest record, key 2; its long press asks for confirmation in a dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), context.getString(R.string.common_confirm));
        settle(() -> list.getAdapter().getCount() == 1);

        // Confirming removes the record's preference entry as well as its row.
        assertNull(prefs().getString("2", null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", ((MessageItem) list.getAdapter().getItem(0)).key);
    }

    private static void clickText(View view, String text) {
        // Walks the view tree depth first and clicks every TextView whose text matches, not just
        // the first one.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The push registration the device keeps for this tablet. */
    private static PushInfo registration(DeviceInfo device) {
        // Logs in to the device and reads PUSH_CONFIG for channel -1 into a new PushInfo with a
        // 5000 ms timeout; the call's return value is not checked.
        LoginHandle login = DeviceLoginManager.getInstance().login(device);
        PushInfo info = new PushInfo();
        INetSDK.GetNewDevConfig(login.handle, PushConfigManager.PUSH_CONFIG, -1, info, null, 5000);
        return info;
    }

    /** Clicks the push switch of the row of the device. */
    private static void toggle(DevicePushFragment_pad page, int deviceId) {
        // Rows start after the header views. Each row's device_push_desc hint holds its device id
        // as text, which is how the row is matched; with no match the method throws.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.getView().findViewById(R.id.device_listview)).getRefreshableView();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (String.valueOf(deviceId).contentEquals(((android.widget.TextView) row.findViewById(R.id.device_push_desc)).getHint())) {
                row.findViewById(R.id.device_push_switch).performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + deviceId);
    }

    @Test
    public void subscribingAsksForPeriod500654080AndCancellingFor1000() throws Exception {
        CameraDevice door = (CameraDevice) save(new CameraDevice(), "Door", "192.0.2.12", "vto12345", 1);
        AlarmBoxSource box = (AlarmBoxSource) save(new AlarmBoxSource(), "Box", "192.0.2.13", "box12345", 2);
        DevicePushFragment_pad page = new DevicePushFragment_pad();
        Bundle args = new Bundle();
        // Type 0 is the argument this page is opened with here.
        args.putInt("type", 0);
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        toggle(page, door.getDeviceId());
        // The door's stored push state turns 1 once the subscription is saved.
        settle(() -> ((CameraDevice) DeviceManager.getInstance().getDeviceById(door.getDeviceId())).getPushState() == 1);
        PushInfo on = registration(door);
        assertEquals(500654080L, on.period);
        assertEquals(1, on.type);
        assertEquals(context.getPackageName(), on.appId);
        // The door subscription asks for CallNoAnswered with the single value 0.
        assertEquals(Collections.singletonList(0), on.events.get("CallNoAnswered"));

        toggle(page, door.getDeviceId());
        // Both the stored state and the device's registration are awaited, since cancelling sets
        // them in turn.
        settle(() -> ((CameraDevice) DeviceManager.getInstance().getDeviceById(door.getDeviceId())).getPushState() == 0
                && registration(door).period == 1000L);
        PushInfo off = registration(door);
        assertEquals(1000L, off.period);
        assertTrue(off.events.isEmpty());

        toggle(page, box.getDeviceId());
        settle(() -> DeviceManager.getInstance().getDeviceById(box.getDeviceId()).isAlarmEnabled());
        PushInfo boxOn = registration(box);
        assertEquals(500654080L, boxOn.period);
        assertEquals(2, boxOn.type);
        // The box's appId is the package name with dots replaced by underscores plus "_alarmbox";
        // for a package "a.b" that is "a_b_alarmbox".
        assertEquals(context.getPackageName().replace(".", "_") + "_alarmbox", boxOn.appId);
        assertEquals(AlarmBoxManager.getPushTags().keySet(), boxOn.events.keySet());
        // The recorder was never toggled, so it holds no registration with the subscribe period.
        assertFalse(registration(nvr).period == 500654080L);
    }
}
