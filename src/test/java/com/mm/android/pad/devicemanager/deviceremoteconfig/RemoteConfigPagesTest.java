/*
 * Exercises the remote config list and the pages and pickers it leads to, against devices saved
 * into the data layer. A Recorder subscribed on the default EventBus collects every BaseEvent, and
 * tests find page requests by the flag stored in their bundle. Pages are hosted in one activity
 * per test, and a page request bundle is fed into the next page just as the main activity would
 * pass it on. Picker answers are posted as BundleEvents whose action_flag must match the flag the
 * receiving page checks. Saves are checked by reading the config back from the device, either
 * through the list again or through RecordConfigManager.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.PasswordUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicemanager.common.view.ChannelChooseFragment_pad;
import com.mm.android.pad.devicemanager.common.view.DateSettingFragment_pad;
import com.mm.android.pad.devicemanager.common.view.WeekdayChooseFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.flashlight.FlashlightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.pir.LightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan.RecordPlanSettingFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.view.TeleConfigListFragment_pad;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.config.record.GetConfigContract;
import com.mm.buss.config.record.RecordConfigManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The remote config list and pages on the simulated devices of the device SDK stand-in: which
 * configs the list offers a device, the events that open the pages (the main activity routes
 * them by flag), and the rules of the pickers: periods, weekday masks and the record schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigPagesTest {
    /** Records the events pages post. */
    public static class Recorder {
        /**
         * Filled only while the recorder is registered, which runs from setUp to tearDown.
         */
        final List<BaseEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            events.add(event);
        }

        /** The bundle of the last page request with this flag, or null. */
        Bundle page(String flag) {
            // Searches newest first, so a page requested twice yields the bundle of its latest
            // request.
            for (int i = events.size() - 1; i >= 0; i--) {
                BaseEvent e = events.get(i);
                // A page request is an ActionEvent on the 3page action whose bundle names the page
                // under the flag key.
                if (e instanceof ActionEvent && "device_manager_3page_action".equals(e.getAction())
                        && flag.equals(e.getBundle().getString("device_manager_3page_flag_key"))) {
                    return e.getBundle();
                }
            }
            return null;
        }

        /**
         * The newest event posted with this action of any event class, or null if none was posted.
         */
        BaseEvent last(String action) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (action.equals(events.get(i).getAction())) {
                    return events.get(i);
                }
            }
            return null;
        }
    }

    private final Recorder recorder = new Recorder();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
        // Unregistered in tearDown so that a later test's events never reach this instance.
        EventBus.getDefault().register(recorder);
        // One activity hosts every page of a test, so fragments added by host stack in the same
        // container.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
    }

    /**
     * The device is saved with channelNo 3 and port 37777, then read back by the id
     * allocateId("devices") returns, and given the requested number of channels named from the
     * prefix "Channel".
     */
    private static DeviceInfo save(String name, String ip, String password, int channels) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        DeviceManager.getInstance().addDevice(device);
        DeviceInfo saved = DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
        ChannelManager.getInstance().addChannel(saved.getDeviceId(), channels, "Channel");
        return saved;
    }

    private <F extends Fragment> F host(F page, Bundle args) {
        page.setArguments(args);
        // commitNow attaches the page at once so its view can be used on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.changel_item_cname);
            TextView item = (TextView) row.findViewById(R.id.changel_item_dname);
            // A group row shows its group name; an item row hides it, so item text is indented by
            // two spaces to tell the levels apart in assertions.
            rows.add(group.getVisibility() == View.VISIBLE ? group.getText().toString() : "  " + item.getText());
        }
        return rows;
    }

    private static void tap(ListView list, int position) throws InterruptedException {
        // the list ignores a tap within 500 ms of the last one
        Thread.sleep(550);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** True once the device's answer has come: the progress dialog of the list is gone. */
    private static boolean hasAnswered() {
        // Also true when no dialog has been shown at all.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    private TeleConfigListFragment_pad openList(DeviceInfo device) throws InterruptedException {
        Bundle args = new Bundle();
        // The list reads the device under the key "id", while the config pages use "deviceId".
        args.putInt("id", device.getDeviceId());
        TeleConfigListFragment_pad list = host(new TeleConfigListFragment_pad(), args);
        // the groups are shown at once; the answer of the device then hides what it lacks
        TestSession.until(() -> hasAnswered());
        return list;
    }

    @Test
    public void listOffersWhatTheDeviceHasAndAChosenChannelOpensItsPage() throws Exception {
        DeviceInfo nvr = save("Recorder", "192.0.2.10", "admin123", 4);
        TeleConfigListFragment_pad page = openList(nvr);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // Before any tap only the six groups are listed.
        assertEquals(Arrays.asList("Video detection", "Alarm", "Encode", "Storage", "Account", "Alarm box"), rows(list));
        // Row 1 is the Alarm group; tapping it expands its items below it.
        tap(list, 1);
        // the recorder has no flash light
        assertEquals(Arrays.asList("Video detection", "Alarm", "  Local alarm", "  Network alarm",
                "  IPC external alarm", "  IPC offline alarm", "  IPC alarm", "Encode", "Storage", "Account", "Alarm box"),
                rows(list));
        // Row 0 expands Video detection, which moves its first item to row 1, the row the next tap
        // opens.
        tap(list, 0);
        tap(list, 1);

        Bundle chooser = recorder.page("device_manager_teleconfig_channelchoose_fragment_flag");
        assertNotNull(chooser);
        // With four channels the item asks for a channel first; its request carries type 11 and
        // one name per channel.
        assertEquals(11, chooser.getInt("action_flag_type"));
        assertEquals(4, chooser.getStringArray("channelNames").length);

        // the channel picker the main activity opens with that bundle answers the list
        ChannelChooseFragment_pad picker = host(new ChannelChooseFragment_pad(), chooser);
        ListView channels = (ListView) picker.getView().findViewById(R.id.list);
        // Row 2 is chosen and confirmed with the title button.
        channels.performItemClick(channels.getAdapter().getView(2, null, channels), 2, 2);
        picker.getView().findViewById(R.id.title_right_image).performClick();
        assertTrue(recorder.last("channel_choose_aciton") instanceof BundleEvent);
        // The list reacts to the picker's answer by reading the config and then requesting the
        // motion detection page.
        TestSession.until(() -> recorder.page("device_manager_teleconfig_motiondetect_fragment_flag") != null);
        Bundle motion = recorder.page("device_manager_teleconfig_motiondetect_fragment_flag");
        assertNotNull(motion);
        assertEquals(nvr.getDeviceId(), motion.getInt("deviceId"));
        // The chosen row 2 becomes channel 2 in both the config and the alarm output channel.
        assertEquals(2, ((CFG_MOTION_INFO) motion.getSerializable("motionDetect")).nChannelID);
        assertEquals(2, motion.getInt("alarmout_channel"));
    }

    @Test
    public void flashLightItemOpensTheFlashLightPageWhoseDaysAndTimeAreSaved() throws Exception {
        // A camera with one channel, which unlike the recorder has a flash light.
        DeviceInfo ipc = save("Camera", "192.0.2.11", "ipc12345", 1);
        TeleConfigListFragment_pad list = openList(ipc);
        ListView view = (ListView) list.getView().findViewById(R.id.list);
        tap(view, 1);
        // For the camera, Flash light is the first item under the Alarm group, at row 2.
        assertEquals("  Flash light", rows(view).get(2));
        tap(view, 2);
        TestSession.until(() -> recorder.page("device_manager_teleconfig_flashlight_fragment_flag") != null);
        Bundle args = recorder.page("device_manager_teleconfig_flashlight_fragment_flag");
        assertNotNull(args);
        assertTrue(args.getSerializable("flashLightInfo") instanceof CFG_FLASH_LIGHT);

        // The page is hosted with the request bundle, whose flashLightInfo it edits.
        FlashlightConfigFragment_pad page = host(new FlashlightConfigFragment_pad(), args);
        page.getView().findViewById(R.id.enable_layout).performClick();
        // the days picker answers with Sunday and Saturday, the period picker with 20:00 to 23:30
        Bundle days = new Bundle();
        days.putString("action_flag", "modify_flashlight_config_usefulday_flag");
        days.putIntegerArrayList("usefulDays", new ArrayList<>(Arrays.asList(0, 6)));
        new BundleEvent("weekday_choose_action", days).post();
        Bundle time = new Bundle();
        time.putString("action_flag", "modify_flashligth_config_date_flag");
        // A period is written as start-end in HH:mm:ss; the end carries 59 seconds.
        time.putString("time", "20:00:00-23:30:59");
        new BundleEvent("date_setting_action", time).post();
        assertEquals("Sun, Sat", ((TextView) page.getView().findViewById(R.id.date_text)).getText().toString());
        // Saves the config to the device.
        page.getView().findViewById(R.id.title_right_image).performClick();

        // Reopening the list reads the config again from the device, which shows whether the save
        // reached it.
        TeleConfigListFragment_pad again = openList(ipc);
        ListView second = (ListView) again.getView().findViewById(R.id.list);
        // Cleared so that page() can only find the request made by the reopened list.
        recorder.events.clear();
        tap(second, 1);
        tap(second, 2);
        TestSession.until(() -> recorder.page("device_manager_teleconfig_flashlight_fragment_flag") != null);
        CFG_FLASH_LIGHT read = (CFG_FLASH_LIGHT) recorder.page("device_manager_teleconfig_flashlight_fragment_flag")
                .getSerializable("flashLightInfo");
        assertTrue(read.bEnable);
        // Every day keeps the 20:00 to 23:30 period, but only Sunday (0) and Saturday (6) get mask
        // 1, giving [1, 0, 0, 0, 0, 0, 1].
        int[] masks = new int[7];
        for (int day = 0; day < 7; day++) {
            masks[day] = read.stuTimeSection[day][0].dwRecordMask;
            assertEquals(20, read.stuTimeSection[day][0].nBeginHour);
            assertEquals(23, read.stuTimeSection[day][0].nEndHour);
            assertEquals(30, read.stuTimeSection[day][0].nEndMin);
        }
        assertEquals("[1, 0, 0, 0, 0, 0, 1]", Arrays.toString(masks));
    }

    @Test
    public void coaxialLightSavedWithItsRegionLeavesThePageOnce() throws Exception {
        DeviceInfo nvr = save("Recorder", "192.0.2.10", "admin123", 4);
        Bundle args = new Bundle();
        args.putInt("deviceId", nvr.getDeviceId());
        args.putInt("channelID", 0);
        // The page saves both a region and the light for this channel.
        args.putBoolean("isCVI", true);
        args.putSerializable("LightPara", new NET_CFG_COAXIAL_LIGHT_INFO());
        FragmentManager pages = activity.getSupportFragmentManager();
        // A blank fragment goes on the back stack first, so after the light page is pushed there
        // are two entries and a single pop leaves exactly one.
        pages.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        LightConfigFragment_pad page = new LightConfigFragment_pad();
        page.setArguments(args);
        pages.beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
        pages.executePendingTransactions();

        // Opening the region makes a device call whose progress dialog must close before saving.
        page.getView().findViewById(R.id.region_layout).performClick();
        TestSession.until(() -> hasAnswered());
        page.getView().findViewById(R.id.title_right_image).performClick();
        // both the region and the light are stored before the page answers
        Thread.sleep(300);
        TestSession.until(() -> hasAnswered());
        pages.executePendingTransactions();
        // One entry left means the page popped itself once; a second pop would leave zero.
        assertEquals(1, pages.getBackStackEntryCount());
    }

    @Test
    public void periodPickerAnswersOnlyAPeriodThatEndsAfterItStarts() {
        Bundle args = new Bundle();
        // The index is passed back unchanged in the answer.
        args.putString("action_flag", "flag");
        args.putInt("index", 3);
        // The pickers start from this period, so the start picker shows hour 8.
        args.putString("time", "08:00:00-09:00:00");
        DateSettingFragment_pad page = host(new DateSettingFragment_pad(), args);
        TimePicker start = (TimePicker) page.getView().findViewById(R.id.timePicker);
        TimePicker end = (TimePicker) page.getView().findViewById(R.id.timePicker2);
        assertEquals(8, (int) start.getCurrentHour());

        // An end equal to the start is refused and nothing is posted.
        start.setCurrentHour(17);
        start.setCurrentMinute(30);
        end.setCurrentHour(17);
        end.setCurrentMinute(30);
        page.getView().findViewById(R.id.date_ok).performClick();
        assertNull(recorder.last("date_setting_action"));

        // With start 08:05 and end still 17:30 the period is valid and posted as
        // "08:05:00-17:30:59", start seconds 00 and end seconds 59.
        start.setCurrentHour(8);
        start.setCurrentMinute(5);
        page.getView().findViewById(R.id.date_ok).performClick();
        BaseEvent answer = recorder.last("date_setting_action");
        assertTrue(answer instanceof BundleEvent);
        assertEquals("08:05:00-17:30:59", answer.getBundle().getString("time"));
        assertEquals(3, answer.getBundle().getInt("index"));
    }

    /**
     * Hosts a weekday picker of the given type, with index as its fixed day, taps the given rows
     * in order, confirms and returns the day list of the newest answer.
     */
    private ArrayList<Integer> pickDays(int type, ArrayList<Integer> chosen, int fixed, int... taps) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("index", fixed);
        args.putString("action_flag", "days");
        args.putIntegerArrayList("usefulDays", chosen);
        WeekdayChooseFragment_pad page = host(new WeekdayChooseFragment_pad(), args);
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        for (int row : taps) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        page.getView().findViewById(R.id.title_right_image).performClick();
        return recorder.last("weekday_choose_action").getBundle().getIntegerArrayList("usefulDays");
    }

    @Test
    public void weekdayPickerKeepsEachDayOnceAndTheFixedDay() {
        // "all" (row 0) adds the missing days once each; a second tap clears them
        assertEquals(7, pickDays(2, new ArrayList<>(Arrays.asList(2)), 0, 0).size());
        assertEquals(0, pickDays(2, new ArrayList<>(Arrays.asList(2)), 0, 0, 0).size());
        // type 3 starts with its fixed day, which a tap cannot remove, and "all" keeps it
        assertEquals(Arrays.asList(4, 1), pickDays(3, null, 4, 5, 2));
        assertEquals(Arrays.asList(4), pickDays(3, null, 4, 0, 0));
    }

    @Test
    public void recordScheduleDayIsCopiedToChosenDaysAndSaved() throws Exception {
        DeviceInfo nvr = save("Recorder", "192.0.2.10", "admin123", 4);
        CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
        Bundle args = new Bundle();
        args.putInt("deviceId", nvr.getDeviceId());
        // The schedule is read back later for channel 3, the channel given here.
        args.putInt("channelNum", 3);
        args.putSerializable("time", plan);
        RecordPlanSettingFragment_pad page = host(new RecordPlanSettingFragment_pad(), args);
        View view = page.getView();

        // Sunday, period 2: normal and alarm recording from 07:00 to 19:00
        view.findViewById(R.id.time2_normal).performClick();
        view.findViewById(R.id.time2_alarm).performClick();
        Bundle time = new Bundle();
        time.putString("action_flag", "record_plan_setting_flag");
        time.putInt("index", 1);
        time.putString("time", "07:00:00-19:00:59");
        new BundleEvent("date_setting_action", time).post();
        // Normal and alarm together give 0x6; turning alarm off later leaves 0x4, so normal is 0x4
        // and alarm is 0x2.
        assertEquals(0x6, plan.stuTimeSection[0][1].dwRecordMask);
        // copied to Monday and Friday, not to the other days
        Bundle days = new Bundle();
        days.putString("action_flag", "record_plan_setting_weekday_flag");
        // Day 0 is Sunday, the source day; Monday (1) and Friday (5) receive the copy.
        days.putIntegerArrayList("usefulDays", new ArrayList<>(Arrays.asList(0, 1, 5)));
        new BundleEvent("weekday_choose_action", days).post();
        assertEquals(0x6, plan.stuTimeSection[1][1].dwRecordMask);
        assertEquals(7, plan.stuTimeSection[5][1].nBeginHour);
        // Tuesday was not chosen, so its mask stays 0.
        assertEquals(0, plan.stuTimeSection[2][1].dwRecordMask);
        // alarm off again on Sunday follows to the copies
        view.findViewById(R.id.time2_alarm).performClick();
        // Changing Sunday afterwards also changes the copies, so Friday drops to 0x4.
        assertEquals(0x4, plan.stuTimeSection[5][1].dwRecordMask);

        view.findViewById(R.id.title_right_image).performClick();
        // device calls run one after another, so this read follows the save
        final CFG_RECORD_INFO[] read = new CFG_RECORD_INFO[1];
        // Reads channel 3 back from the device through the manager, apart from the page.
        RecordConfigManager.getInstance().getRecordConfig(nvr, 3, new GetConfigContract.RecordInfoCallback() {
            @Override
            public void onRecordInfoResult(int result, CFG_RECORD_INFO info) {
                read[0] = info;
            }
        });
        TestSession.until(() -> read[0] != null);
        assertNotNull(read[0]);
        // The saved schedule keeps the Monday copy at 0x4, Friday's end hour 19 and an empty
        // Wednesday.
        assertEquals(0x4, read[0].stuTimeSection[1][1].dwRecordMask);
        assertEquals(19, read[0].stuTimeSection[5][1].nEndHour);
        assertEquals(0, read[0].stuTimeSection[3][1].dwRecordMask);
    }

    @Test
    public void devicePasswordRules() {
        // The second password differs from the first, so PASSWORDS_DIFFER is returned.
        assertEquals(PasswordUtility.PASSWORDS_DIFFER, PasswordUtility.checkPassword("abcd1234", "abcd12345"));
        // 4 characters are too short and 33 too long.
        assertEquals(PasswordUtility.LENGTH_WRONG, PasswordUtility.checkPassword("ab12", "ab12"));
        assertEquals(PasswordUtility.LENGTH_WRONG, PasswordUtility.checkPassword("a1234567890123456789012345678901x",
                "a1234567890123456789012345678901x"));
        // one kind of character only, a blank, or one of ' " ; : &
        assertEquals(PasswordUtility.RULE_BROKEN, PasswordUtility.checkPassword("abcdefgh", "abcdefgh"));
        assertEquals(PasswordUtility.RULE_BROKEN, PasswordUtility.checkPassword("abcd 1234", "abcd 1234"));
        assertEquals(PasswordUtility.RULE_BROKEN, PasswordUtility.checkPassword("abcd;1234", "abcd;1234"));
        // Eight characters mixing letters and digits pass.
        assertEquals(PasswordUtility.PASSWORD_OK, PasswordUtility.checkPassword("abcd1234", "abcd1234"));
        // The letter-and-digit password scores 2, and adding an upper-case letter and an
        // underscore raises it to 3.
        assertEquals(2, PasswordUtility.getPasswordStrength("abcd1234"));
        assertEquals(3, PasswordUtility.getPasswordStrength("Abcd_1234"));
    }
}
