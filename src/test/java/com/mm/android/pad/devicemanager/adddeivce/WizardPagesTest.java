/*
 * For each device module, checks which add methods the add-type page shows and which choices the
 * init page shows. Visibility is read as a string with one plus or minus sign per view, in the
 * order the ids are given. A second test starts without a module and checks that picking the door
 * station on the module page leads to the add-type page.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitTypeSelectFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceAddTypeFragemnt_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceModuleSelectFragment_pad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wizard's next page for each device type, as the device list starts it. */
@RunWith(RobolectricTestRunner.class)
public class WizardPagesTest {

    /**
     * For example, visible, hidden, visible gives "+-+".
     */
    private static String shown(Wizard w, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(Wizard.view(w.page(), id).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return sb.toString();
    }

    /** The ways to add, in the order serial, IP, quick DDNS, SmartConfig, hotspot; then the init choices. */
    private static void check(String module, String ways, String apInit) {
        Wizard w = Wizard.start(module);
        assertTrue(w.page() instanceof AddDeviceAddTypeFragemnt_pad);
        // The module name is the assertion message, so a failure shows which module differed.
        assertEquals(module, ways, shown(w, R.id.add_device_type_p2p, R.id.add_device_type_ip, R.id.add_device_type_quick_ddns,
                R.id.add_device_type_net_config, R.id.add_device_type_ap_config));
        w.click(R.id.device_manager_add_device_type_init);
        assertTrue(w.page() instanceof InitTypeSelectFragment_pad);
        assertEquals(module, apInit, shown(w, R.id.device_manager_add_device_type_wired,
                R.id.device_manager_add_device_type_wireless, R.id.device_manager_add_device_type_ap));
        w.finish();
    }

    @Test
    public void eachDeviceTypeGetsItsOwnWaysToAdd() {
        // For cctv: serial, IP, quick DDNS and SmartConfig are shown and hotspot is hidden; in the
        // init choices, wired and wireless are shown and hotspot is hidden.
        check("cctv", "++++-", "++-");
        check("door", "++-++", "+++");
        check("alarm", "+--++", "+++");
    }

    @Test
    public void withoutADeviceTypeTheWizardStartsAtTheModulePage() {
        // Without a module extra, the wizard opens on the module page instead of the add-type
        // page.
        Wizard w = Wizard.start(null);
        assertTrue(w.page() instanceof AddDeviceModuleSelectFragment_pad);
        w.click(R.id.device_manager_add_device_type_vto);
        assertTrue(w.page() instanceof AddDeviceAddTypeFragemnt_pad);
        w.finish();
    }
}
