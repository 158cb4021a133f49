/*
 * Walks the add-device wizard through initialising a device that has no password yet: once as a
 * wired device on the LAN and once as a door station reached through its own hotspot. Both paths
 * enter the serial by hand and reach the password page. They share setPassword, which waits for
 * the cloud update page and then logs in with the new password. The device state is global and
 * keyed by serial, so tearDown returns it to uninitialised for the next test.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.SimDevice;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitAPStep1GuideFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitAPStep2SetWifiFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitCaptureFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitDeviceCloudUpdateFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitEditFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitTypeSelectFragment_pad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uninitialised device of the device SDK stand-in gets its password, wired and in AP mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInitJobTest {
    private static final String SERIAL = "6A0000IPC0005";
    private Wizard wizard;

    @After
    public void tearDown() {
        wizard.finish();
        // initStatus 1 and a null password put the device back before init; setPassword expects 2
        // once init has run.
        SimDevice device = SimDevice.bySerial(SERIAL);
        device.initStatus = 1;
        device.password = null;
    }

    /** From the type page's init entry to the password page of the searched device. */
    private void reachPasswordPage(String module, int initType) {
        // From the type page: the init entry, the chosen connection type, the capture page, manual
        // serial entry, and then next to look up the serial.
        wizard = Wizard.start(module);
        wizard.click(R.id.device_manager_add_device_type_init);
        assertTrue(wizard.page() instanceof InitTypeSelectFragment_pad);
        wizard.click(initType);
        assertTrue(wizard.page() instanceof InitCaptureFragment_pad);
        wizard.click(R.id.input_sn_btn);
        assertTrue(wizard.page() instanceof InitEditFragment_pad);
        Wizard.type(wizard.page(), R.id.enter_code, SERIAL);
        wizard.next();
    }

    private void setPassword(String password) {
        assertTrue(wizard.page() instanceof InitFragment_pad);
        Wizard.type(wizard.page(), R.id.device_init_password, password);
        wizard.next();
        Wizard.until(() -> wizard.page() instanceof InitDeviceCloudUpdateFragment_pad);
        assertTrue(wizard.page() instanceof InitDeviceCloudUpdateFragment_pad);
        assertEquals(2, SimDevice.bySerial(SERIAL).initStatus);
        // error receives the SDK's error code; a nonzero return from LoginEx2 at the device's
        // address with the new password shows the password took effect.
        Integer error = new Integer(0);
        assertNotEquals(0, INetSDK.LoginEx2("192.0.2.14", 37777, "admin", password, 0, null, new NET_DEVICEINFO_Ex(), error));
    }

    @Test
    public void wiredDeviceFoundOnTheLanGetsItsPassword() {
        // Joining a home network first puts the pad on the LAN where the wired device is looked
        // up.
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        reachPasswordPage("cctv", R.id.device_manager_add_device_type_wired);
        Wizard.until(() -> wizard.page() instanceof InitFragment_pad);
        setPassword("first2024");

        // the page after it names the device for adding
        wizard.click(R.id.init_success_add_device);
        Wizard.until(wizard.activity::isFinishing);
        // pageRequests keeps every page the wizard asked for; the last one's bundle holds the
        // serial under "p2p".
        assertEquals(SERIAL, wizard.pageRequests.get(wizard.pageRequests.size() - 1).getBundle().getString("p2p"));
    }

    @Test
    public void doorStationInApModeGetsItsPasswordInItsHotspot() {
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        wizard = Wizard.start("door");
        wizard.click(R.id.device_manager_add_device_type_init);
        // For the door module the AP entry is visible.
        assertEquals(View.VISIBLE, Wizard.view(wizard.page(), R.id.device_manager_add_device_type_ap).getVisibility());
        wizard.click(R.id.device_manager_add_device_type_ap);
        wizard.click(R.id.input_sn_btn);
        Wizard.type(wizard.page(), R.id.enter_code, SERIAL);
        wizard.next();
        assertTrue(wizard.page() instanceof InitAPStep1GuideFragment_pad);
        wizard.next();
        assertTrue(wizard.page() instanceof InitAPStep2SetWifiFragment_pad);
        // Joining the device's hotspot, named VTO- plus the serial, and broadcasting a
        // connectivity change lets the set-wifi page read the current network; idling runs the
        // receiver.
        Wizard.joinWifi("VTO-" + SERIAL, "198.51.100.3");
        wizard.activity.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Wizard.idle();
        assertEquals("VTO-" + SERIAL, ((TextView) Wizard.view(wizard.page(), R.id.deivce_init_ap_step2_setwifi_current_wifi)).getText().toString());
        wizard.next();
        Wizard.until(() -> wizard.page() instanceof InitFragment_pad);
        setPassword("door2024x");
        // For the door module the success page's button reads Done.
        assertEquals(wizard.activity.getString(R.string.common_button_done),
                ((TextView) Wizard.view(wizard.page(), R.id.add_device_text)).getText().toString());
    }
}
