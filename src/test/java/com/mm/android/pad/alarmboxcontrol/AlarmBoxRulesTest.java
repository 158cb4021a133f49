/*
 * Tests the alarm box page and its scene settings against the simulated box of the device SDK.
 * saveBox registers the box as a device and builds the activity. Each test writes the box's
 * CommGlobal config straight through its own SDK login (setBox), opens the page (host and settle),
 * drives it with onClick or view clicks, and reads the config back (readBox, channels) to compare.
 * The scene settings are opened by catching the page's AlarmBoxEvent on EventBus and hosting
 * BoxModeSettingFragment_pad with the caught bundle. TestSession.until polls for the page's loads
 * and saves, which finish later.
 */
package com.mm.android.pad.alarmboxcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.android.direct.commonmodule.event.AlarmBoxEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The alarm box page on the simulated box of the device SDK (192.0.2.13): wireless parts on inputs
 * 0 door contact, 1 infrared (low power), 2 siren (offline), 3 remote control, 6 smart lock; wired
 * zones on inputs 4 and 5; input 7 free.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmBoxRulesTest {
    /**
     * Inputs 0 to 6: the two wired zones and the five wireless parts, leaving out the free input
     * 7.
     */
    private static final int[] ALL = {0, 1, 2, 3, 4, 5, 6};

    private FragmentActivity activity;
    private AlarmBoxSource box;

    @Before
    public void saveBox() {
        // Closes a database still open from an earlier test before init opens it again for this
        // test's application.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        // Called only so the login manager's instance exists before the page runs; the result is
        // unused.
        DeviceLoginManager.getInstance();
        AlarmBoxSource device = new AlarmBoxSource();
        device.setDeviceName("Box");
        device.setIp("192.0.2.13");
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword("box12345");
        device.setChannelNo(3);
        device.setStrategy(2);
        DeviceManager.getInstance().addDevice(device);
        box = (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Puts the scenes (home, outside, custom) and the arming state on the box itself. */
    /**
     * A session of the test's own on the box. Not the app's shared login of the box: the page's
     * config tasks release that login when they end, which may be between a login of the test and
     * its read.
     */
    private static long boxSession() {
        // The SDK returns handle 0 when the login fails, hence the assertion.
        long handle = INetSDK.LoginEx2("192.0.2.13", 37777, "admin", "box12345", 0, null, null, null);
        assertTrue(handle != 0);
        return handle;
    }

    private void setBox(boolean armed, int scene, int[] home, int[] outside, int[] custom) {
        long handle = boxSession();
        // Sized for three scenes, which the loop below fills.
        CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(3);
        int[][] channels = {home, outside, custom};
        // Slot i takes the scene name whose channels are channels[i]: home, outside, then custom.
        int[] names = {SceneMode.HOME.scene, SceneMode.OUTSIDE.scene, SceneMode.CUSTOM.scene};
        for (int i = 0; i < 3; i++) {
            info.stuScense[i].emName = names[i];
            // Only the given inputs are copied and the count is set to their number; an empty
            // custom scene, for example, is written with a count of 0.
            System.arraycopy(channels[i], 0, info.stuScense[i].pnAlarmInChannels, 0, channels[i].length);
            info.stuScense[i].nAlarmInChannelsCount = channels[i].length;
        }
        info.bEnable = armed;
        // The current scene is written even when the box is disarmed.
        info.emCurrentScene = scene;
        // The write must succeed within 5000 ms; the login ends right after, so each call holds
        // its own session only for this write.
        assertTrue(INetSDK.SetNewDevConfig(handle, "CommGlobal", -1, info, null, null, 5000));
        INetSDK.Logout(handle);
    }

    private CFG_COMMGLOBAL_INFO readBox() {
        long handle = boxSession();
        CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(3);
        assertTrue(INetSDK.GetNewDevConfig(handle, "CommGlobal", -1, info, null, 5000));
        INetSDK.Logout(handle);
        return info;
    }

    private static int[] channels(CFG_COMMGLOBAL_INFO info, SceneMode mode) {
        for (int i = 0; i < info.stuScense.length; i++) {
            if (info.stuScense[i].emName == mode.scene) {
                // Trims the channel buffer to the count the box returned; for example, a custom
                // scene saved as {0, 4} reads back as a two-element array.
                return Arrays.copyOf(info.stuScense[i].pnAlarmInChannels, info.stuScense[i].nRetAlarmInChannelsCount);
            }
        }
        // null when the box has no scene of that name, so array assertions on it fail.
        return null;
    }

    private <F extends Fragment> F host(F page, Bundle args) {
        FrameLayout pane = new FrameLayout(activity);
        // A fresh pane with a unique id each time; setContentView drops whatever pane was shown
        // before.
        pane.setId(View.generateViewId());
        activity.setContentView(pane);
        page.setArguments(args);
        // replace leaves only this page in the pane, and commitNow makes its view available at
        // once.
        activity.getSupportFragmentManager().beginTransaction().replace(pane.getId(), page).commitNow();
        return page;
    }

    /** Opens the alarm box page and waits until the box's state and parts are loaded. */
    private AlarmBoxFragment_pad openBoxPage() throws InterruptedException {
        Bundle args = new Bundle();
        args.putSerializable("alarmBoxInfo", box);
        AlarmBoxFragment_pad page = host(new AlarmBoxFragment_pad(), args);
        settle(page);
        return page;
    }

    /** Waits until a load of the page has run through to its part list. */
    private static void settle(AlarmBoxFragment_pad page) throws InterruptedException {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout);
        // The spinner check matters because the grid can still hold the previous load's items
        // while a reload runs.
        TestSession.until(() -> grid(page).getAdapter().getItemCount() > 0 && !refresh.isRefreshing());
    }

    private static RecyclerView grid(AlarmBoxFragment_pad page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView_grid);
    }

    private static String stateText(AlarmBoxFragment_pad page) {
        return ((TextView) page.getView().findViewById(R.id.state_text)).getText().toString();
    }

    /** Picks a choice of the state popup, as a tap on it does. */
    private void choose(AlarmBoxFragment_pad page, int choice, String shown) throws InterruptedException {
        // onClick gets a bare view; only the id of the chosen item is set on it.
        View item = new View(activity);
        item.setId(choice);
        page.onClick(item);
        // Waits first for the new label, then for the reload it starts.
        TestSession.until(() -> shown.equals(stateText(page)));
        settle(page);
        assertEquals(shown, stateText(page));
    }

    @Test
    public void eachArmingChoiceArmsTheBoxInItsSceneAndIsShown() throws Exception {
        // Disarmed in the home scene, with every part in home and outside and none in custom.
        setBox(false, SceneMode.HOME.scene, ALL, ALL, new int[0]);
        AlarmBoxFragment_pad page = openBoxPage();
        assertEquals("Disarmed", stateText(page));

        choose(page, R.id.alarmbox_mode_type_custom, "Custom");
        // Every readBox opens a fresh session, so the result is what the box itself now holds.
        assertTrue(readBox().bEnable);
        assertEquals(SceneMode.CUSTOM.scene, readBox().emCurrentScene);

        choose(page, R.id.alarmbox_mode_type_goout, "Away");
        assertTrue(readBox().bEnable);
        assertEquals(SceneMode.OUTSIDE.scene, readBox().emCurrentScene);

        choose(page, R.id.alarmbox_mode_type_home, "Home");
        assertTrue(readBox().bEnable);
        assertEquals(SceneMode.HOME.scene, readBox().emCurrentScene);

        choose(page, R.id.alarmbox_mode_type_disarm, "Disarmed");
        assertFalse(readBox().bEnable);
    }

    @Test
    public void partListIsTheZonesAndTheWirelessPartsTheBoxReports() throws Exception {
        // Armed at home, where zone 4 is armed and zone 5 is not.
        setBox(true, SceneMode.HOME.scene, new int[]{0, 1, 2, 3, 4, 6}, ALL, new int[0]);
        // The page shows the armed state by its scene's name.
        AlarmBoxFragment_pad page = openBoxPage();
        assertEquals("Home", stateText(page));

        RecyclerView grid = grid(page);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Two zones plus five wireless parts; the free input 7 has no item.
        assertEquals(7, adapter.getItemCount());
        String[] shown = new String[7];
        boolean[] lowPower = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Each position is bound by hand into a new holder, so every item can be read without
            // layout or scrolling.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
            adapter.onBindViewHolder(holder, i);
            shown[i] = ((TextView) holder.itemView.findViewById(R.id.defend_text)).getText().toString();
            // A low-power flag counts only on an online row, so a visible tag on an offline row is
            // not counted.
            lowPower[i] = holder.itemView.findViewById(R.id.state_tagimg1).getVisibility() == View.VISIBLE
                    && shown[i].equals("Online");
        }
        // Zones first (by scene), then the wireless list in its order: door, infrared, siren,
        // remote control, lock.
        assertArrayEquals(new String[]{"Online", "Offline", "Online", "Online", "Offline", "Online", "Online"}, shown);
        // Zone 4 (armed, Online) and zone 5 (Offline) take positions 0 and 1, and the door contact
        // takes position 2, so the infrared part at position 3 is the only low-power one and the
        // siren at position 4 is the one Offline part.
        assertArrayEquals(new boolean[]{false, false, false, true, false, false, false}, lowPower);

        // The free input's part was read from the box but no wireless part reports it: dropped.
        assertEquals(7, AlarmDataManager.getInstance().getParts("192.0.2.13").size());
        // Input 7 has no item, although its part was read from the box.
        assertNull(AlarmDataManager.getInstance().getAlarmItem("192.0.2.13", 7));
        // The part on input 1 keeps the serial number the box reported for it.
        assertEquals("ARCP00000002", AlarmDataManager.getInstance().getAlarmItem("192.0.2.13", 1).getSerialNumber());
    }

    @Test
    public void savedScenesWriteThePartsChannelsAndAreReadBack() throws Exception {
        // Disarmed, with every part in home and outside and none in custom, so the later checks
        // only see the changes made here.
        setBox(false, SceneMode.HOME.scene, ALL, ALL, new int[0]);
        AlarmBoxFragment_pad boxPage = openBoxPage();

        BoxModeSettingFragment_pad settings = openSettings(boxPage);
        // Home: the infrared part (input 1) out; custom: the door contact (input 0) and zone 4 in.
        rows(settings).getAdapter().getView(1, null, rows(settings)).performClick();
        ListView custom = showScene(settings, R.id.custom_mode_setting_view);
        custom.getAdapter().getView(0, null, custom).performClick();
        custom.getAdapter().getView(4, null, custom).performClick();
        // The title's right image saves all three scenes to the box.
        settings.getView().findViewById(R.id.title_right_image).performClick();
        // The save finishes later, so this polls the box until the custom scene holds exactly {0,
        // 4}.
        TestSession.until(() -> Arrays.equals(new int[]{0, 4}, channels(readBox(), SceneMode.CUSTOM)));

        CFG_COMMGLOBAL_INFO written = readBox();
        // Home lost only input 1.
        assertArrayEquals(new int[]{0, 2, 3, 4, 5, 6}, channels(written, SceneMode.HOME));
        // The outside scene was not touched and still holds every part.
        assertArrayEquals(ALL, channels(written, SceneMode.OUTSIDE));
        assertArrayEquals(new int[]{0, 4}, channels(written, SceneMode.CUSTOM));

        // The saved scenes reload the page; the settings opened again show what the box now keeps.
        TestSession.until(() -> AlarmBoxManager.isPartInScene(SceneMode.CUSTOM,
                AlarmDataManager.getInstance().getAlarmItem("192.0.2.13", 0)));
        // Waits out the reload, so the settings opened below are built from the parts as the box
        // now keeps them.
        settle(boxPage);
        BoxModeSettingFragment_pad again = openSettings(boxPage);
        // Home keeps the door contact (row 0) and no longer has the infrared part (row 1).
        assertTrue(checked(rows(again), 0));
        assertFalse(checked(rows(again), 1));
        ListView customAgain = showScene(again, R.id.custom_mode_setting_view);
        // Custom now has rows 0 and 4 checked and row 1 still unchecked, as saved.
        assertTrue(checked(customAgain, 0));
        assertFalse(checked(customAgain, 1));
        assertTrue(checked(customAgain, 4));
    }

    /** Catches the page's request to open the scene settings. */
    public static class SettingsRequest {
        /**
         * Stays null until a matching event comes; openSettings reads it right after the click, so
         * a request that never came fails there.
         */
        Bundle args;

        @Subscribe
        public void on(AlarmBoxEvent event) {
            Bundle bundle = event.getBundle();
            // Other AlarmBoxEvents, and events without a bundle, are ignored.
            if (bundle != null && "alarmbox_mode_setting_action".equals(bundle.getString("alarmbox_3page_flag_key"))) {
                args = bundle;
            }
        }
    }

    /** Opens the scene settings (on home) the way the page's popup does, beside the page. */
    private BoxModeSettingFragment_pad openSettings(AlarmBoxFragment_pad boxPage) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Settings opened earlier in the same test are removed, so only the box page stays beside
        // the new ones.
        for (Fragment shown : fragments.getFragments()) {
            if (shown != boxPage) {
                fragments.beginTransaction().remove(shown).commitNow();
            }
        }
        SettingsRequest request = new SettingsRequest();
        // Registered only around the click, so the request has to be delivered while onClick runs.
        EventBus.getDefault().register(request);
        View item = new View(activity);
        item.setId(R.id.alarmbox_mode_type_setting);
        boxPage.onClick(item);
        EventBus.getDefault().unregister(request);
        // The popup asks for the settings of the home scene.
        assertEquals(SceneMode.HOME, request.args.getSerializable("mode"));

        BoxModeSettingFragment_pad settings = new BoxModeSettingFragment_pad();
        settings.setArguments(request.args);
        fragments.beginTransaction().add(android.R.id.content, settings).commitNow();
        // Done once the list shows the seven parts.
        TestSession.until(() -> rows(settings) != null && rows(settings).getAdapter().getCount() == 7);
        return settings;
    }

    /** Taps a scene tab and waits for its part list. */
    private static ListView showScene(BoxModeSettingFragment_pad settings, int tab) throws InterruptedException {
        // The old list is kept so the wait can tell when the tab has swapped in a different
        // ListView.
        final ListView before = rows(settings);
        settings.getView().findViewById(tab).performClick();
        TestSession.until(() -> rows(settings) != null && rows(settings) != before && rows(settings).getAdapter().getCount() == 7);
        return rows(settings);
    }

    private static ListView rows(BoxModeSettingFragment_pad settings) {
        return (ListView) settings.getView().findViewById(R.id.child_device_list);
    }

    private static boolean checked(ListView list, int position) {
        // A row built fresh, with no view to reuse, shows the adapter's current checked state.
        View row = list.getAdapter().getView(position, null, list);
        return ((CheckBox) row.findViewById(R.id.alarmbox_mode_child_check)).isChecked();
    }
}
