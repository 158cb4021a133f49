/*
 * Drives a LAN search from the wizard's online-add page and reads every device name the result
 * list renders. It then picks the entry with the given serial, goes through the add-type page to
 * the detail overlay, and checks the arguments that overlay was opened with. Saving there with a
 * password must put the device into the device manager. The Wi-Fi is joined before the tap, so the
 * page opens on a connected network.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceOnlineListFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceOnlineTypeFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.DeviceCCTVDetailFragment_pad;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A LAN search lists the device SDK stand-in's devices and opens the one picked for adding. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchJobTest {
    private Wizard wizard;

    @After
    public void tearDown() {
        wizard.finish();
    }

    @Test
    public void searchListsTheLanDevicesAndAddsThePickedOneBySerial() {
        wizard = Wizard.start(null);
        // Clears any earlier entry under this serial, so the lookup at the end finds only what
        // this run's detail page saved.
        Wizard.forget("6A0000IPC0002");
        Wizard.joinWifi("HomeNet", "192.0.2.1");
        wizard.click(R.id.device_manager_add_device_type_online);
        // Advances the main looper's clock 11 seconds, so the search's delayed steps run before
        // the list is read.
        Wizard.idleFor(11);

        assertTrue(wizard.page() instanceof AddDeviceOnlineListFragment_pad);
        ListView list = (ListView) Wizard.view(wizard.page(), R.id.add_device_online_list);
        List<String> names = new ArrayList<>();
        // Each row is built through the adapter's getView, so every position is read whether or
        // not the ListView has laid it out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_name)).getText().toString());
        }
        assertEquals(5, names.size());
        // The position is passed as both the item position and its id.
        int ipc = names.indexOf("6A0000IPC0002");
        list.performItemClick(list, ipc, ipc);
        Wizard.idle();

        assertTrue(wizard.page() instanceof AddDeviceOnlineTypeFragment_pad);
        wizard.click(R.id.device_manager_add_device_online_type_p2p);
        assertTrue(wizard.overlay() instanceof DeviceCCTVDetailFragment_pad);
        Bundle args = wizard.overlay().getArguments();
        assertEquals("6A0000IPC0002", args.getString("deviceName"));
        assertEquals(0, args.getInt("deviceType"));
        assertEquals("add", args.getString("type"));

        // the detail page adds it once the device's password is given
        Wizard.type(wizard.overlay(), R.id.device_edit_password, "ipc12345");
        Wizard.clickIn(wizard.overlay(), R.id.preview_btn);
        // Polls the device manager while idling the main looper, for at most 1000 steps of 10 ms.
        Wizard.until(() -> DeviceManager.getInstance().getDeviceByIp("6A0000IPC0002") != null);
        assertEquals("ipc12345", DeviceManager.getInstance().getDeviceByIp("6A0000IPC0002").getPassword());
    }
}
