/*
 * Robolectric tests that drive the main activity's shell the way a user does: tapping and dragging
 * menu rows, delivering push intents, pressing the back key and answering the first-start tip.
 * Each test starts the activity through MainScreen, which idles the looper, then inspects the
 * fragment in the left pane with leftPage. Devices are added beforehand through the DeviceManager
 * singleton, so the activity finds them when it starts. close() ends every started activity after
 * each test, so the next start is a fresh one.
 */
package com.mm.android.pad.p_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.alarmboxcontrol.AlarmBoxFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageLoginFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.pad.favorite.FavoriteListFragment_pad;
import com.mm.android.pad.localfile.LocalFileFragment_pad;
import com.mm.android.pad.messagecenter.PushCenterFragment_pad;
import com.mm.android.pad.personcenter.UniSettingFragment_pad;
import com.mm.android.playmodule.base.PlayParentFragment;
import com.mm.android.playpad.preview.camera.PreviewFragment;
import com.mm.android.playpad.preview.door.DoorPreviewFragment;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The shell of the main activity, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainShellTest {
    @After
    public void close() {
        MainScreen.closeAll();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device of the simulated SDK (netsdk-devices.properties) saved through DeviceManager; returns its id. */
    private static int saveDevice(String name, String ip, int strategy) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        // The id comes from reading the device back by name and strategy and taking the first
        // match, so two saved devices with the same name and strategy would return the earlier
        // one.
        return DeviceManager.getInstance().getDevicesByNameAndType(name, strategy).get(0).getDeviceId();
    }

    /** Every menu row opens its page in the left pane and is highlighted; the head image opens settings. */
    @Test
    public void eachMenuRowOpensItsPage() {
        // The nine expected titles map to their page classes; the titles are read from resources,
        // so the test does not depend on the language of the strings.
        Map<String, Class<?>> pages = new HashMap<>();
        pages.put(app().getString(R.string.menu_title_preview), PreviewFragment.class);
        pages.put(app().getString(R.string.menu_title_playback), PlayParentFragment.class);
        pages.put(app().getString(R.string.menu_title_device_manager), DeviceManagerFragment_pad.class);
        pages.put(app().getString(R.string.menu_title_local_file), LocalFileFragment_pad.class);
        pages.put(app().getString(R.string.menu_title_favorite), FavoriteListFragment_pad.class);
        pages.put(app().getString(R.string.menu_title_message), PushCenterFragment_pad.class);
        pages.put(app().getString(R.string.menu_title_cloud), CloudStorageLoginFragment_pad.class);
        pages.put(app().getString(R.string.menu_title_door), DoorPreviewFragment.class);
        pages.put(app().getString(R.string.menu_title_alarm_box), AlarmBoxFragment_pad.class);
        CCTVMainActivity activity = MainScreen.start();
        List<String> titles = MainScreen.titles(activity);
        // Compared as sets, this checks which rows exist regardless of their order, which the next
        // test changes.
        assertEquals(pages.keySet(), new HashSet<>(titles));

        // from the last row up, so that each tap changes the page (the first page is the preview)
        for (int i = titles.size() - 1; i >= 0; i--) {
            MainScreen.tapRow(activity, i);
            Fragment page = MainScreen.leftPage(activity);
            // The row title is the assertion message, so a failure names the row whose page was
            // wrong.
            assertEquals(titles.get(i), pages.get(titles.get(i)), page.getClass());
            assertTrue(titles.get(i), page.isResumed());
            assertTrue(titles.get(i), MainScreen.row(activity, i).isSelected());
        }

        // The head image is not a menu row; a click on it must replace the page with the settings
        // fragment.
        activity.findViewById(R.id.head_img).performClick();
        MainScreen.idle(300);
        assertEquals(UniSettingFragment_pad.class, MainScreen.leftPage(activity).getClass());
    }

    /** A row dragged to another place keeps that place when the program starts again. */
    @Test
    public void draggedMenuOrderIsKeptAfterRestart() {
        CCTVMainActivity activity = MainScreen.start();
        List<String> before = MainScreen.titles(activity);
        List<String> expected = new ArrayList<>(before);
        // Expected order after the move, for example [A,B,C,D,E,F,G] becomes [B,C,D,E,F,A,G]: the
        // first row is removed and inserted at index 5.
        expected.add(5, expected.remove(0));

        MainScreen.dragRow(activity, 0, 5);
        assertEquals(expected, MainScreen.titles(activity));
        // the message page highlights its own row in the order shown
        int messages = expected.indexOf(app().getString(R.string.menu_title_message));
        // The position is looked up in the new order, so tapping by the old position would select
        // a different row.
        MainScreen.tapRow(activity, messages);
        assertTrue(MainScreen.row(activity, messages).isSelected());

        MainScreen.closeAll();
        CCTVMainActivity again = MainScreen.start();
        assertEquals(expected, MainScreen.titles(again));
        // Only the order is restored on restart; the page shown is still the preview, not the page
        // opened before closing.
        assertTrue(MainScreen.leftPage(again) instanceof PreviewFragment);
    }

    /** A push intent opens its page with the push's data: message, door call, alarm box, preview. */
    @Test
    public void pushIntentOpensItsPage() {
        saveDevice("Annex", "192.0.2.16", 2);
        // The returned id is compared at the alarm box step with the id inside the fragment's
        // alarmBoxInfo argument.
        int box = saveDevice("Box", "192.0.2.13", 2);
        // The string's "::"-separated fields are not parsed here; the test checks only that it
        // reaches the page unchanged.
        String msg = "NVR-4CH::1::0::VideoMotion::2024-05-01 10:00:00::0::0::7::0::0";
        Intent message = new Intent().putExtra("type", true).putExtra("msg", msg).putExtra("pushType", 2);
        CCTVMainActivity activity = MainScreen.start(message);
        Fragment page = MainScreen.leftPage(activity);
        assertTrue(page.getClass().getName(), page instanceof PushCenterFragment_pad);
        assertEquals(msg, page.getArguments().getString("msg"));
        assertTrue(page.getArguments().getBoolean("isGoToPushTab"));

        // The intent goes to the running activity, since start is not called again, and source 9
        // must switch the pane to the door preview.
        MainScreen.newIntent(activity, new Intent().putExtra("source", 9).putExtra("deviceId", 3));
        page = MainScreen.leftPage(activity);
        assertTrue(page.getClass().getName(), page instanceof DoorPreviewFragment);
        assertEquals(9, page.getArguments().getInt("source"));

        MainScreen.newIntent(activity, new Intent().putExtra("source", 11).putExtra("box_id", box));
        page = MainScreen.leftPage(activity);
        assertTrue(page.getClass().getName(), page instanceof AlarmBoxFragment_pad);
        assertEquals(box, ((DeviceInfo) page.getArguments().getSerializable("alarmBoxInfo")).getDeviceId());

        // The page title is built as deviceName + " - " + channelName, that is "NVR-4CH" + " - " +
        // "Channel 01".
        MainScreen.newIntent(activity, new Intent().putExtra("VIP", true).putExtra("channelId", 5)
                .putExtra("deviceName", "NVR-4CH").putExtra("channelName", "Channel 01"));
        page = MainScreen.leftPage(activity);
        assertTrue(page.getClass().getName(), page instanceof PreviewFragment);
        assertEquals(5, page.getArguments().getInt("channelId"));
        assertEquals("NVR-4CH - Channel 01", page.getArguments().getString("textName"));
    }

    /** The back key asks first; cancel keeps the program, confirm ends it. */
    @Test
    public void backKeyExitsAfterConfirm() {
        CCTVMainActivity activity = MainScreen.start();
        // Only a key down is sent; the confirm dialog must appear from that alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.common_msg_exit_app),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        // Each back press must build a new dialog rather than reshow the dismissed one.
        assertNotEquals(dialog, again);
        // exitStatus blocks the System.exit that the confirm button calls, so the test JVM keeps
        // running and the status, expected to be 0, can be checked.
        int status = MainScreen.exitStatus(() -> again.findViewById(R.id.dialog_positive).performClick());
        assertEquals(0, status);
        assertTrue(activity.isFinishing());
    }

    /** On the first start with devices the alarm re-push tip shows; OK turns re-push on and opens messages. */
    @Test
    public void repushTipOnFirstStartWithDevices() {
        // The tip needs at least one saved device when the first start happens, so the device is
        // saved before start.
        saveDevice("NVR-4CH", "192.0.2.10", 0);
        CCTVMainActivity activity = MainScreen.start();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        assertEquals(app().getString(R.string.alarm_repush_content),
                ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        tip.findViewById(R.id.dialog_positive).performClick();
        MainScreen.idle(300);
        assertFalse(tip.isShowing());
        // Confirming stores the re-push flag in the "region" preferences file; its default of
        // false makes an unset flag fail.
        assertTrue(app().getSharedPreferences("region", Context.MODE_PRIVATE).getBoolean("alarm_repush_enabled", false));
        assertTrue(MainScreen.leftPage(activity) instanceof PushCenterFragment_pad);

        MainScreen.closeAll();
        // Resetting the dialogs means a null latest dialog proves the second start showed no tip,
        // not just that an old one was dismissed.
        ShadowDialog.reset();
        MainScreen.start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
