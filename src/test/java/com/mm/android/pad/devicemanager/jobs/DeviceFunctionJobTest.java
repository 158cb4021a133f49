/*
 * Starts the app with one saved recorder, opens its function page from the local list and checks
 * which entries show. It then sets the second alarm output to auto through the outputs page. The
 * modes are read back over a separate SDK session, so the check goes to the simulated device
 * rather than to the app's state. Finally a page is pushed over the outputs page and popped, to
 * check that the outputs page still shows the modes as set.
 */
package com.mm.android.pad.devicemanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.function.view.LocalDeviceAlarmOutFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceFunctionFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.data.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recorder's function page offers its entries; its alarm outputs entry reads the outputs
 * from the device, and a trigger mode chosen there is what the device then reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionJobTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void functionPageOpensAndAnAlarmOutputSetThereIsKeptByTheDevice() throws Exception {
        MainScreen.freshStandIns();
        // A recorder with four channels; the simulated device at this address has two alarm
        // outputs.
        DeviceInfo nvr = MainScreen.saveDevice("Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = MainScreen.start();
        DeviceManagerFragment_pad list = screen.openDeviceManager();
        MainScreen.tapRow((ListView) list.getView().findViewById(R.id.device_manager_local_list), 0);

        DeviceFunctionFragment_pad function = (DeviceFunctionFragment_pad) screen.right();
        assertEquals("Recorder", MainScreen.text(function, R.id.title_center));
        // For a recorder, each of these entries must be visible, while the alarm box time entry
        // stays hidden.
        for (int entry : new int[]{R.id.device_function_edit, R.id.device_function_cloud_remote_config,
                R.id.device_function_cloud_alarm_out, R.id.device_function_cloud_sd_manager, R.id.device_function_delete}) {
            assertEquals(View.VISIBLE, function.getView().findViewById(entry).getVisibility());
        }
        assertEquals(View.GONE, function.getView().findViewById(R.id.device_function_alarmbox_time_set).getVisibility());

        MainScreen.tap(function, R.id.device_function_cloud_alarm_out);
        MainScreen.until(() -> screen.right() instanceof LocalDeviceAlarmOutFragment_pad);
        ListView outputs = (ListView) screen.right().getView().findViewById(R.id.list);
        assertEquals(2, outputs.getAdapter().getCount());
        // getView with a null convert view builds a fresh row for output 1, and clicking its auto
        // button sends the new mode.
        outputs.getAdapter().getView(1, null, outputs).findViewById(R.id.device_alarm_trigger_auto).performClick();

        TRIGGER_MODE_CONTROL[] modes = {new TRIGGER_MODE_CONTROL(), new TRIGGER_MODE_CONTROL()};
        // Uses its own login, so reading the modes does not go through the app's sessions.
        long handle = MainScreen.session(nvr);
        // Polls until the query succeeds and output 1 reads mode 2, the value the auto button
        // leads to; the query fills both slots of modes.
        MainScreen.until(() -> INetSDK.QueryIOControlState(handle, 3, modes, new Integer(0), 5000) && modes[1].mode == 2);
        // Logs out before the asserts, so the session is closed even if one of them fails.
        INetSDK.Logout(handle);
        // Output 0 keeps mode 0; only the clicked output changed.
        assertEquals(0, modes[0].mode);
        assertEquals(2, modes[1].mode);

        // a page opened over the outputs and closed again: the outputs page lists them as set
        MainScreen.tapRow((ListView) list.getView().findViewById(R.id.device_manager_local_list), 0);
        assertTrue(screen.right() instanceof DeviceFunctionFragment_pad);
        // popBackStack is asynchronous; idle runs the pop so the outputs page is back in the right
        // pane.
        screen.activity.getSupportFragmentManager().popBackStack();
        MainScreen.idle();
        assertTrue(screen.right() instanceof LocalDeviceAlarmOutFragment_pad);
        ListView shown = (ListView) screen.right().getView().findViewById(R.id.list);
        assertEquals(2, shown.getAdapter().getCount());
        // Rows rebuilt from the adapter show auto selected for output 1 and off for output 0.
        assertTrue(shown.getAdapter().getView(1, null, shown).findViewById(R.id.device_alarm_trigger_auto).isSelected());
        assertTrue(shown.getAdapter().getView(0, null, shown).findViewById(R.id.device_alarm_trigger_off).isSelected());
    }
}
