/*
 * Walks the hotspot path of the door module. The tablet first joins the device's own hotspot, and
 * a wrong device password shows the step-4 error. Changing the password goes back to the edit
 * page, and the right one lists the networks the device sees. Picking the home network and giving
 * its password sends the SSID to the device. After rejoining the home Wi-Fi, confirming makes the
 * wizard close and post a request carrying the serial under the p2p key. tearDown clears the
 * device's online flag, because SimDevice state is kept per serial across tests.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SimDevice;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep1GuideFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep3EditInfoFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep4WifiConfigFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep5ShowWifiListFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep6EditSSIDFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep7ConfirmNetFragment_pad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the door station's hotspot, the wizard hands it the home Wi-Fi, then finds it there. */
@RunWith(RobolectricTestRunner.class)
public class SoftApJobTest {
    private static final String SERIAL = "6A0000VTO0008";
    private Wizard wizard;

    @After
    public void tearDown() {
        wizard.finish();
        SimDevice.bySerial(SERIAL).online = false;
    }

    @Test
    public void doorStationJoinsTheHomeWifiFromItsHotspot() throws Exception {
        // The home network is joined first, so it is the one the device later offers in its list.
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        wizard = Wizard.start("door");
        wizard.click(R.id.add_device_type_ap_config);
        assertTrue(wizard.page() instanceof SoftAPStep1GuideFragment_pad);
        wizard.next();
        // The tablet switches to the device's hotspot, named from the serial and with its own
        // gateway, before the info step.
        Wizard.joinWifi("VTO-" + SERIAL, "198.51.100.2");
        wizard.next();
        assertTrue(wizard.page() instanceof SoftAPStep3EditInfoFragment_pad);
        Wizard.type(wizard.page(), R.id.deivce_soft_ap_step3_editinfo_edit_sn, SERIAL);
        Wizard.type(wizard.page(), R.id.deivce_soft_ap_step3_editinfo_edit_password, "wrong");
        wizard.next();
        assertTrue(wizard.page() instanceof SoftAPStep4WifiConfigFragment_pad);
        SoftAPStep4WifiConfigFragment_pad connect = (SoftAPStep4WifiConfigFragment_pad) wizard.page();
        Wizard.until(() -> Wizard.view(connect, R.id.deivce_soft_ap_step4_wificonifg_error_pwd).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, Wizard.view(connect, R.id.deivce_soft_ap_step4_wificonifg_error_pwd).getVisibility());
        // the step asks the device once, so one wrong login counts against it
        Thread.sleep(300);
        Wizard.idle();
        assertEquals(1, SimDevice.bySerial(SERIAL).failures);
        // Returns to the info page, where the password field is typed into again.
        Wizard.clickIn(connect, R.id.deivce_soft_ap_step4_wificonifg_change_pwd);

        Wizard.type(wizard.page(), R.id.deivce_soft_ap_step3_editinfo_edit_password, "vto23456");
        wizard.next();
        Wizard.until(() -> wizard.page() instanceof SoftAPStep5ShowWifiListFragment_pad);
        ListView list = (ListView) Wizard.view(wizard.page(), R.id.deivce_soft_ap_step5_show_wifi_list_list);
        // Two networks come back from the device; the first is the home network.
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_soft_ap_step5_show_wifi_list_text);
        assertEquals("HomeNet", first.getText().toString().trim());
        list.performItemClick(list, 0, 0);
        Wizard.idle();

        assertTrue(wizard.page() instanceof SoftAPStep6EditSSIDFragment_pad);
        Wizard.type(wizard.page(), R.id.deivce_soft_ap_step6_edit_ssid_password, "homenet2024");
        // Checked before the send, so the SSID change below is caused by this step.
        assertFalse(SimDevice.bySerial(SERIAL).online);
        wizard.next();
        Wizard.until(() -> wizard.page() instanceof SoftAPStep7ConfirmNetFragment_pad);
        assertEquals("HomeNet", SimDevice.bySerial(SERIAL).wlanSsid);

        // back on the home Wi-Fi, the device is reached by its serial and opened for adding
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        wizard.click(R.id.deivce_soft_ap_step7_confirm_net_yes);
        Wizard.until(wizard.activity::isFinishing);
        assertTrue(wizard.activity.isFinishing());
        Bundle request = wizard.pageRequests.get(wizard.pageRequests.size() - 1).getBundle();
        // This path passes the serial under the p2p key, unlike the SmartConfig path, which uses
        // devSN.
        assertEquals(SERIAL, request.getString("p2p"));
        assertEquals("device_manager_cctvmainactivity_door_detail_popup_fragment_flag",
                request.getString("device_manager_3page_flag_key"));
    }
}
