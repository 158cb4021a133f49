/*
 * Fills both lists the device manager shows: one cloud device fetched from a simulated server and
 * two saved local devices. It then opens the device manager, checks the row counts and the cloud
 * name, and opens the first local device. Next it deletes that device in edit mode through the
 * confirm dialog. DeviceManager is checked afterwards, so the delete is confirmed in the store and
 * not only in the list.
 */
package com.mm.android.pad.devicemanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.view.DeviceFunctionFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManager3PageEmptyFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device manager lists the local and cloud devices, opens the one picked, deletes the checked. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerJobTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void listsLocalAndCloudDevicesOpensThePickedOneAndDeletesTheChecked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer server = MainScreen.signedInCloud();
        server.addDevice("ann@example.com", "SN-J10", "Porch", 1);
        TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        DeviceInfo hall = MainScreen.saveDevice("Hall", "192.0.2.10", "admin123", 0, 4);
        // A second local device with a different strategy and channel count; it must survive the
        // delete.
        DeviceInfo gate = MainScreen.saveDevice("Gate", "192.0.2.12", "vto12345", 1, 1);
        screen = MainScreen.start();

        DeviceManagerFragment_pad page = screen.openDeviceManager();
        // Before any device is picked, the right pane shows the empty page.
        assertTrue(screen.right() instanceof DeviceManager3PageEmptyFragment_pad);
        ListView local = (ListView) page.getView().findViewById(R.id.device_manager_local_list);
        ListView cloud = (ListView) page.getView().findViewById(R.id.device_manager_cloud_list);
        assertEquals(2, local.getAdapter().getCount());
        assertEquals(1, cloud.getAdapter().getCount());
        assertEquals("Porch", ((DeviceInfo) cloud.getAdapter().getItem(0)).getDeviceName());

        MainScreen.tapRow(local, 0);
        assertTrue(screen.right() instanceof DeviceFunctionFragment_pad);
        // The function page receives the picked device's id as its id argument.
        assertEquals(hall.getDeviceId(), screen.right().getArguments().getInt("id"));

        // The title's right button switches the list to edit mode, where tapping a row checks it
        // instead of opening it.
        MainScreen.tap(page, R.id.title_right_image);
        MainScreen.tapRow(local, 0);
        MainScreen.tap(page, R.id.device_manager_delete);
        // The delete asks for confirmation, and the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The removal is asynchronous, so the list is polled until only one row remains.
        MainScreen.until(() -> local.getAdapter().getCount() == 1);

        assertNull(DeviceManager.getInstance().getDeviceById(hall.getDeviceId()));
        assertEquals("Gate", ((DeviceInfo) local.getAdapter().getItem(0)).getDeviceName());
        // Gate is still found by its address, under the same id.
        assertEquals(gate.getDeviceId(), DeviceManager.getInstance().getDeviceByIp("192.0.2.12").getDeviceId());
        // With the opened device gone, the right pane is back to the empty page.
        assertTrue(screen.right() instanceof DeviceManager3PageEmptyFragment_pad);
    }
}
