/*
 * Walks the SmartConfig path of the camera module: entering the serial by hand, the Wi-Fi password
 * step, the send-and-search step, and the final page. The success test checks that the camera
 * object for that serial got the SSID, and that the wizard posted a page request carrying the
 * serial. The failure test gives a wrong Wi-Fi password and checks that the search step shows its
 * error while the camera stays offline. Camera state is kept per serial in SimDevice, so tearDown
 * clears the online flag for the next test.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.company.NetSDK.SimDevice;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.SmartConfigEditFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.SmartConifgCaptureFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step11Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step1Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step2Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step3Fragment_pad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SmartConfig sends the Wi-Fi to the camera, which then turns up in the LAN search by its serial. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigJobTest {
    /**
     * One serial for both tests, so state left on its SimDevice carries over unless tearDown
     * resets it.
     */
    private static final String SERIAL = "6A0000IPC0006";
    private Wizard wizard;

    @After
    public void tearDown() {
        wizard.finish();
        SimDevice.bySerial(SERIAL).online = false;
    }

    @Test
    public void cameraJoinsTheWifiAndIsFoundBySerial() {
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        // Started with the cctv module, which lands on the add-type page where the SmartConfig
        // entry is shown.
        wizard = Wizard.start("cctv");
        wizard.click(R.id.add_device_type_net_config);
        assertTrue(wizard.page() instanceof SmartConifgCaptureFragment_pad);
        wizard.click(R.id.input_sn_btn);
        assertTrue(wizard.page() instanceof SmartConfigEditFragment_pad);
        Wizard.type(wizard.page(), R.id.enter_code, SERIAL);
        wizard.next();
        assertTrue(wizard.page() instanceof Step1Fragment_pad);
        // The SSID page shows the network joined above, with the quotes that joinWifi adds already
        // removed.
        assertEquals("HomeNet", ((TextView) Wizard.view(wizard.page(), R.id.ssid)).getText().toString());
        Wizard.type(wizard.page(), R.id.wifi_pwd, "homenet2024");
        wizard.next();
        assertTrue(wizard.page() instanceof Step11Fragment_pad);
        // Still offline after the password page, so going online below comes from the send step.
        assertFalse(SimDevice.bySerial(SERIAL).online);

        // Step 2 sends the packet and searches the LAN until the serial answers
        wizard.next();
        Wizard.idleFor(1);
        assertTrue(wizard.page() instanceof Step3Fragment_pad);
        assertEquals("HomeNet", SimDevice.bySerial(SERIAL).wlanSsid);

        wizard.click(R.id.start_preview);
        assertTrue(wizard.activity.isFinishing());
        // The last request the wizard posted is checked; earlier ones may come from other pages.
        Bundle request = wizard.pageRequests.get(wizard.pageRequests.size() - 1).getBundle();
        assertEquals(SERIAL, request.getString("devSN"));
        assertEquals("device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag",
                request.getString("device_manager_3page_flag_key"));
    }

    @Test
    public void wrongWifiPasswordLeavesTheCameraUnfound() {
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        wizard = Wizard.start("cctv");
        wizard.click(R.id.add_device_type_net_config);
        wizard.click(R.id.input_sn_btn);
        Wizard.type(wizard.page(), R.id.enter_code, SERIAL);
        wizard.next();
        Wizard.type(wizard.page(), R.id.wifi_pwd, "not-it");
        wizard.next();
        wizard.next();
        assertTrue(wizard.page() instanceof Step2Fragment_pad);
        // Advances the looper 125 seconds, which in this test is long enough for the search step
        // to give up and show its error.
        Wizard.idleFor(125);
        assertEquals(android.view.View.VISIBLE, Wizard.view(wizard.page(), R.id.error_layout).getVisibility());
        assertFalse(SimDevice.bySerial(SERIAL).online);
    }
}
