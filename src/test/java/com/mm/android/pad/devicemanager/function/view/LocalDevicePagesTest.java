/*
 * Hosts three local device pages, each alone in its own bare activity, and checks what they show
 * or what they write through to a device answered by the device SDK. openDatabase closes any
 * channel id database still open and initialises it and the test session again before each test,
 * then creates the login manager on the main thread. save stores a device reached by address and
 * port and reads its row back. The trigger mode and arming schedule tests log in through
 * DeviceLoginManager and query the device over INetSDK to confirm the page's choice reached it.
 * They poll with TestSession.until because the pages save off the main thread.
 */
package com.mm.android.pad.devicemanager.function.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.task.AlarmBoxSaveTask;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmOutChannel;
import com.mm.data.AlarmOutConfigManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The local device pages of the function page, on the simulated devices of the device SDK. */
@RunWith(RobolectricTestRunner.class)
public class LocalDevicePagesTest {

    @Before
    public void openDatabase() {
        // A database left open by an earlier test is closed before init opens it again for this
        // test's application.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        // Made on the main thread, as the app's start does, before the pages log in from workers.
        DeviceLoginManager.getInstance();
    }

    /** Saves a device reached by address and port (mode 3) and answers its row. */
    private static DeviceInfo save(DeviceInfo device, String name, String ip, String password, int strategy) {
        device.setDeviceName(name);
        device.setIp(ip);
        // Every saved device uses port 37777, admin and three channels; only name, address,
        // password and strategy vary.
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        // Callers use the row returned here, not the object they passed in, for the device id and
        // for logging in.
        return DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
    }

    /**
     * Each call builds a new activity that is never torn down. commitNow adds the page
     * synchronously, so its view exists on return.
     */
    private static <F extends Fragment> F host(F page, Bundle args) {
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void diskPageShowsEachDiskWithStateAndSizes() {
        SDK_HARDDISK_STATE disks = new SDK_HARDDISK_STATE();
        // One disk at index 0, with status 1, volume 2048 and free space 512.
        disks.dwDiskNum = 1;
        disks.stDisks[0] = new NET_DEV_DISKSTATE();
        disks.stDisks[0].bDiskNum = 0;
        disks.stDisks[0].dwStatus = 1;
        disks.stDisks[0].dwVolume = 2048;
        disks.stDisks[0].dwFreeSpace = 512;
        Bundle args = new Bundle();
        // -1 stands for no saved device, since this page only shows the disk data passed in
        // disk_info.
        args.putInt("deviceId", -1);
        args.putSerializable("disk_info", disks);
        LocalDeviceDiskStateFragment_pad page = host(new LocalDeviceDiskStateFragment_pad(), args);

        LinearLayout list = (LinearLayout) page.getView().findViewById(R.id.disk_layout_parent);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // Index 0 is shown as Disk 01, and status 1 as Running. Free space shows as 512 M, and
        // total as 2048 / 1024 = 2.00 G with two decimals.
        assertEquals("Disk 01", text(row, R.id.disk_item_name_value));
        assertEquals("Running", text(row, R.id.disk_item_status_value));
        assertEquals("512 M", text(row, R.id.disk_item_free_value));
        assertEquals("2.00 G", text(row, R.id.disk_item_total_value));
    }

    @Test
    public void choosingATriggerModeSetsItOnTheDeviceAndStoresIt() throws Exception {
        DeviceInfo nvr = save(new DeviceInfo(), "Recorder", "192.0.2.10", "admin123", 0);
        ArrayList<AlarmOutChannel> outputs = new ArrayList<AlarmOutChannel>();
        // Two alarm outputs, indexes 0 and 1, both starting at state 0.
        for (int i = 0; i < 2; i++) {
            AlarmOutChannel out = new AlarmOutChannel();
            out.setIndex(i);
            out.setState(0);
            outputs.add(out);
        }
        Bundle args = new Bundle();
        args.putInt("deviceId", nvr.getDeviceId());
        args.putString("alarmstate", "alarmmode");
        args.putSerializable("alarmout_channel", outputs);
        LocalDeviceAlarmOutFragment_pad page = host(new LocalDeviceAlarmOutFragment_pad(), args);

        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // The row is made straight from the adapter for position 1, the second output, so it
        // exists without a layout pass over the list.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.device_alarm_trigger_auto).performClick();
        // The page stores the outputs in the background, so the wait ends when both channels are
        // stored for this device.
        TestSession.until(() -> AlarmOutConfigManager.getInstance().getAlarmOutChannels(nvr.getDeviceId()).size() == 2);

        // Choosing auto on output 1 stores state 2 for it locally.
        assertEquals(2, AlarmOutConfigManager.getInstance().getAlarmOutChannels(nvr.getDeviceId()).get(1).getState());
        LoginHandle handle = DeviceLoginManager.getInstance().login(nvr);
        TRIGGER_MODE_CONTROL[] modes = {new TRIGGER_MODE_CONTROL(), new TRIGGER_MODE_CONTROL()};
        // The device itself is asked for both outputs' modes: output 0 keeps 0 and output 1 now
        // has 2, the same number stored locally.
        assertTrue(INetSDK.QueryIOControlState(handle.handle, 3, modes, new Integer(0), 5000));
        assertEquals(0, modes[0].mode);
        assertEquals(2, modes[1].mode);
    }

    @Test
    public void savedArmingScheduleIsWhatTheBoxKeeps() throws Exception {
        AlarmBoxSource box = (AlarmBoxSource) save(new AlarmBoxSource(), "Box", "192.0.2.13", "box12345", 2);
        // An empty schedule is passed in, so every period starts switched off.
        NET_CFG_ARMSCHEDULE_INFO schedule = new NET_CFG_ARMSCHEDULE_INFO();
        Bundle args = new Bundle();
        args.putSerializable("device", box);
        args.putSerializable("time", schedule);
        LocalDeviceAlarmBoxConfigPeriodSettingFragment_pad page =
                host(new LocalDeviceAlarmBoxConfigPeriodSettingFragment_pad(), args);

        // Period 2 of the first day is switched on and saved with the title bar's save button.
        page.getView().findViewById(R.id.detect_time2_check).performClick();
        // Nothing reaches the box until the title bar's save button is pressed.
        page.getView().findViewById(R.id.title_right_image).performClick();
        // One object is reused across polls; each poll overwrites it with the box's current
        // schedule.
        final NET_CFG_ARMSCHEDULE_INFO read = new NET_CFG_ARMSCHEDULE_INFO();
        TestSession.until(() -> {
            // Each poll logs in again and reads the arm schedule until day 0's second period,
            // index 1, reads enabled.
            LoginHandle handle = DeviceLoginManager.getInstance().login(box);
            INetSDK.GetNewDevConfig(handle.handle, AlarmBoxSaveTask.ARM_SCHEDULE, -1, read, null, 5000);
            return read.stuTimeSection[0][1].bEnable == 1;
        });
        assertEquals(1, read.stuTimeSection[0][1].bEnable);
        // Only the checked period changed; the first period of the same day is still off.
        assertEquals(0, read.stuTimeSection[0][0].bEnable);
    }

    /**
     * Reads a TextView under the given row or page view, so rows that are not attached can be
     * checked too.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
