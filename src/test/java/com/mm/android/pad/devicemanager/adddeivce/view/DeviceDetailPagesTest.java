/*
 * Drives the manual add pages for a camera or recorder and for a door station, each hosted as a
 * fragment in a fresh activity. The fill helper types the five form fields and presses the preview
 * button, then drains the main looper so that any validation toast is already shown. Tests read
 * the latest toast for form errors, or poll the device and channel managers until the save made
 * after a successful login appears. The setUp order matters: the channel-id database is reopened
 * before the test session is initialized and the login manager is created.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Adding a camera or recorder (and a door station) by hand: the form's rules, the save through
 * the data layer, the login on the simulated device and the login error shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailPagesTest {

    @Before
    public void setUp() {
        // Closes the database an earlier test left open, so init starts each test from a fresh
        // store.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
    }

    /**
     * Passes "type" and "deviceType" as arguments; commitNow attaches the page at once, so
     * getView() is usable as soon as this returns.
     */
    private static <F extends Fragment> F host(F page, String type, int mode) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("deviceType", mode);
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /**
     * Every call overwrites all five fields, so one hosted page can be filled again and again
     * within a test.
     */
    private static void fill(Fragment page, String name, String address, String port, String user, String password) {
        View v = page.getView();
        ((TextView) v.findViewById(R.id.device_edit_name)).setText(name);
        ((TextView) v.findViewById(R.id.device_edit_address)).setText(address);
        ((TextView) v.findViewById(R.id.device_edit_port)).setText(port);
        ((TextView) v.findViewById(R.id.device_edit_user_name)).setText(user);
        ((TextView) v.findViewById(R.id.device_edit_password)).setText(password);
        v.findViewById(R.id.preview_btn).performClick();
        // Runs the work the click posted to the main looper, so the toast of this attempt is the
        // latest one when the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Returns only the newest toast, so each assertion must follow the fill whose result it
        // checks.
        return ShadowToast.getTextOfLatestToast();
    }

    private static int devices() {
        // Counts devices of type 0, the list a camera or recorder is saved into; door stations are
        // read with type 1.
        return DeviceManager.getInstance().getDevicesByType(0).size();
    }

    @Test
    public void nameAddressAndUserAreRequired() {
        DeviceCCTVDetailFragment_pad page = host(new DeviceCCTVDetailFragment_pad(), "add", 3);
        // Each of the three attempts blanks exactly one required field and expects its own
        // message.
        fill(page, "", "192.0.2.10", "37777", "admin", "admin123");
        assertEquals("Enter a device name", toast());
        fill(page, "Hall", "", "37777", "admin", "admin123");
        assertEquals("Enter the address", toast());
        fill(page, "Hall", "192.0.2.10", "37777", "", "admin123");
        assertEquals("Enter the user name", toast());
        assertEquals(0, devices());
    }

    @Test
    public void portAndLengthLimitsAreChecked() {
        DeviceCCTVDetailFragment_pad page = host(new DeviceCCTVDetailFragment_pad(), "add", 3);
        // An empty port, 65536 and 0 are all refused, so the range check bounds both ends and zero
        // is not accepted.
        fill(page, "Hall", "192.0.2.10", "", "admin", "admin123");
        assertEquals("Enter the port", toast());
        fill(page, "Hall", "192.0.2.10", "65536", "admin", "admin123");
        assertEquals("The port must be 1 to 65535", toast());
        fill(page, "Hall", "192.0.2.10", "0", "admin", "admin123");
        assertEquals("The port must be 1 to 65535", toast());
        // An 81-character name is rejected as too long.
        char[] longName = new char[81];
        Arrays.fill(longName, 'a');
        fill(page, new String(longName), "192.0.2.10", "37777", "admin", "admin123");
        assertEquals("The name is too long", toast());
        // A 34-character password is rejected as too long.
        fill(page, "Hall", "192.0.2.10", "37777", "admin", "0123456789012345678901234567890123");
        assertEquals("The password is too long", toast());
        assertEquals(0, devices());
    }

    @Test
    public void deviceAtTheSameAddressAndPortIsAddedOnce() {
        // Stored directly through the manager, so the page must find it as an existing device.
        DeviceInfo kept = new DeviceInfo();
        kept.setDeviceName("Kept");
        kept.setIp("192.0.2.10");
        kept.setPort("37777");
        kept.setStrategy(0);
        DeviceManager.getInstance().addDevice(kept);
        DeviceCCTVDetailFragment_pad page = host(new DeviceCCTVDetailFragment_pad(), "add", 3);
        // Same address and port as the kept device: refused.
        fill(page, "Hall", "192.0.2.10", "37777", "admin", "admin123");
        assertEquals("The device already exists", toast());
        // A different address but the same name "Kept" is refused too, so the duplicate check also
        // compares names.
        fill(page, "Kept", "192.0.2.11", "37777", "admin", "ipc12345");
        assertEquals("The device already exists", toast());
        assertEquals(1, devices());
    }

    @Test
    public void rightLoginSavesTheRecorderAndNamesItsChannels() throws Exception {
        DeviceCCTVDetailFragment_pad page = host(new DeviceCCTVDetailFragment_pad(), "add", 3);
        fill(page, "Hall", "192.0.2.10", "37777", "admin", "admin123");
        // The save happens after the login on the device completes, so the test polls until the
        // recorder and its four channels are stored.
        TestSession.until(() -> devices() == 1 && ChannelManager.getInstance()
                .getChannels(DeviceManager.getInstance().getDevicesByType(0).get(0).getDeviceId()).size() == 4);
        DeviceInfo saved = DeviceManager.getInstance().getDevicesByType(0).get(0);
        assertEquals("Hall", saved.getDeviceName());
        assertEquals("192.0.2.10", saved.getIp());
        assertEquals("37777", saved.getPort());
        // Channel names are numbered from 01 with two digits.
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                ChannelManager.getInstance().getChannelNames(saved.getDeviceId()));
    }

    @Test
    public void wrongPasswordShowsTheAttemptsLeftAndKeepsNoDevice() throws Exception {
        // A first login with the right password under a separate id 9901, so the later wrong
        // attempt is made against a device already logged in once.
        DeviceInfo probe = new DeviceInfo();
        probe.setDeviceId(9901);
        probe.setIp("192.0.2.10");
        probe.setPort("37777");
        probe.setUsername("admin");
        probe.setPassword("admin123");
        probe.setChannelNo(3);
        LoginHandle fresh = DeviceLoginManager.getInstance().login(probe);
        assertTrue(fresh.handle != 0);
        DeviceCCTVDetailFragment_pad page = host(new DeviceCCTVDetailFragment_pad(), "add", 3);
        fill(page, "Hall", "192.0.2.10", "37777", "admin", "wrong");
        // The error arrives asynchronously as a dialog, so the test waits until one is showing
        // with a message view.
        TestSession.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
        // The message reports 3 attempts left after a single wrong password.
        assertTrue(message, message.startsWith("Wrong user name or password. 3 attempts left"));
        assertEquals(0, devices());
    }

    @Test
    public void doorStationIsSavedAsStrategyOneWithOneChannel() throws Exception {
        DeviceDoorDetailFragment_pad page = host(new DeviceDoorDetailFragment_pad(), "add", 3);
        fill(page, "Gate", "192.0.2.12", "37777", "admin", "vto12345");
        // Door stations are saved under type 1, apart from the type-0 recorders.
        TestSession.until(() -> DeviceManager.getInstance().getDevicesByType(1).size() == 1);
        DeviceInfo door = DeviceManager.getInstance().getDevicesByType(1).get(0);
        assertEquals("Gate", door.getDeviceName());
        // A door station is given one channel.
        assertEquals(1, ChannelManager.getInstance().getChannels(door.getDeviceId()).size());
        // A second door page with a new address but the same name "Gate" is refused, and nothing
        // is stored at that address.
        fill(host(new DeviceDoorDetailFragment_pad(), "add", 3), "Gate", "192.0.2.99", "37777", "admin", "x");
        assertEquals("The device already exists", toast());
        assertNull(DeviceManager.getInstance().getDeviceByIp("192.0.2.99"));
    }
}
