/*
 * Runs the add-device wizard's DDNS import screen end to end: the test opens the overlay from the
 * title bar, signs in to a DDNS account and waits for the outcome. A wrong password must show the
 * login error and import nothing while the wizard stays open. The right password imports the
 * account's devices with their names and passwords and closes the wizard. Wizard supplies the
 * start, typing, clicks and waiting until a condition holds.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.importcloud.view.DDNSManagerFragment_pad;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DDNS account's devices, kept by the name-service stand-in, are imported; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class DdnsImportJobTest {
    private Wizard wizard;

    @After
    public void tearDown() {
        // The wizard is finished after each test.
        wizard.finish();
    }

    @Test
    public void accountDevicesAreImportedWithTheRightPasswordOnly() {
        // The country is saved before Wizard.start, so it is already set when the wizard opens.
        RegionHelper.saveCountry(RuntimeEnvironment.getApplication(), "US");
        wizard = Wizard.start("cctv");
        // Forgetting both addresses first means the null check after a refused login cannot pass
        // on a device left by an earlier test.
        Wizard.forget("192.0.2.10", "192.0.2.11");
        wizard.activity.findViewById(R.id.title_right_image).performClick();
        Wizard.idle();
        DDNSManagerFragment_pad ddns = (DDNSManagerFragment_pad) wizard.overlay();
        Wizard.type(ddns, R.id.ddns_username, "p2puser");

        Wizard.type(ddns, R.id.ddns_password, "wrong");
        Wizard.clickIn(ddns, R.id.ddns_login);
        // The test waits for the tip before asserting, as the login outcome can arrive after the
        // click returns.
        Wizard.until(() -> Wizard.view(ddns, R.id.ddns_login_error_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, Wizard.view(ddns, R.id.ddns_login_error_tip).getVisibility());
        assertNull(DeviceManager.getInstance().getDeviceByIp("192.0.2.11"));
        assertFalse(wizard.activity.isFinishing());

        Wizard.type(ddns, R.id.ddns_password, "p2p2024");
        Wizard.clickIn(ddns, R.id.ddns_login);
        Wizard.until(wizard.activity::isFinishing);
        assertTrue(wizard.activity.isFinishing());
        assertEquals("Shop NVR", DeviceManager.getInstance().getDeviceByIp("192.0.2.10").getDeviceName());
        assertEquals("ipc12345", DeviceManager.getInstance().getDeviceByIp("192.0.2.11").getPassword());
    }
}
