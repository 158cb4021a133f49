/*
 * Robolectric tests of DeviceService reading from the local store filled by one DeviceListTask
 * sync in setUp. The fake CloudServer holds devices owned by the synced account, a device another
 * account shares with it, and one it cannot see. The tests cover filtering by owned or shared and
 * by CCTV or box, per-channel alarm and cloud-storage state, message sources, and renaming. Reads
 * go through the synced store, but storage status and renames reach the server, as the tests after
 * setStoragePaid and modifyDevice show.
 */
package com.mm.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.DeviceParams;
import com.mm.android.mobilecommon.entity.message.DeviceMessageGroup;
import com.mm.android.mobilecommon.exception.CloudStatusException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account's cloud devices read through the device service after a device-list sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    private CloudServer server;
    private DeviceService devices;

    @Before
    public void setUp() throws Exception {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        server.addAccount("bob@example.com", "hash-2");
        // Motion detection is switched on for channel 1 only, so channel 1 reports ALARM_ON and
        // channel 0 ALARM_OFF.
        server.addDevice("ann@example.com", "SN-A", "Hall", 2).alarmTypes.put(1, java.util.Collections.singletonMap("motionDetect", true));
        // SN-X is the box device, with four channels, a strategy, an ability string and one linked
        // accessory id.
        CloudServer.Device box = server.addDevice("ann@example.com", "SN-X", "Alarm", 4);
        box.strategy = 2;
        box.ability = "AlarmMD,AP";
        box.aps.add("7");
        server.addDevice("bob@example.com", "SN-B", "Gate", 1).sharedTo.add("ann@example.com");
        // SN-C is neither owned by nor shared with the synced account, so the service never sees
        // it.
        server.addDevice("bob@example.com", "SN-C", "Yard", 1);
        AccountService account = AppSession.getAccountService();
        TestSession.signIn();
        // The sync must finish with status 20000 before the device service is read. cb::accept
        // adapts TestSession's callback to the task's.
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(RuntimeEnvironment.getApplication(), "ann@example.com", account.getToken(), cb::accept).execute("")));
        devices = AppSession.getDeviceService();
    }

    private static List<String> sns(List<DeviceInfo> list) {
        List<String> out = new ArrayList<>();
        for (DeviceInfo d : list) out.add(d.getSnCode());
        // Sorting makes the comparisons independent of the order the service returns.
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    public void ownAndSharedDevicesByKind() throws Exception {
        assertEquals(Arrays.asList("SN-A", "SN-B", "SN-X"), sns(devices.getAllDevices(true, true)));
        // With both flags false, the shared SN-B drops out and only owned devices remain.
        assertEquals(Arrays.asList("SN-A", "SN-X"), sns(devices.getAllDevices(false, false)));
        assertEquals(Arrays.asList("SN-A", "SN-B"), sns(devices.getCCTVDevices(true, true)));
        assertEquals(Arrays.asList("SN-X"), sns(devices.getBoxDevices(true, true)));
        assertEquals(DeviceInfo.DeviceModel.BOX, devices.getDeviceInfoBySnCode("SN-X").getDeviceModel());
        assertEquals(DeviceService.OWNED, devices.getDeviceInfoBySnCode("SN-A").getOwnership());
        assertEquals(DeviceService.ALARM_ON, devices.getDeviceInfoBySnCode("SN-A").getAlarmStatus());
        assertTrue(devices.isSharedDevice("SN-B"));
        assertFalse(devices.isSharedDevice("SN-A"));
        assertNull(devices.getDeviceInfoBySnCode("SN-C"));
        assertEquals("Gate", devices.getDeviceName("SN-B"));
    }

    @Test
    public void channelCloudStorageIsUnpaidUntilBought() throws Exception {
        // Channel index 1 is the second channel, named with the device name and a two-digit
        // 1-based number.
        ChannelInfo hall2 = devices.getChannel(DeviceService.channelUuid("SN-A", 1));
        assertEquals("Hall-02", hall2.getName());
        assertEquals(ChannelInfo.OpenStatus.NoneOpen, hall2.getOpenStatus());
        assertEquals(DeviceService.ALARM_ON, hall2.getAlarmStatus());
        assertEquals(DeviceService.ALARM_OFF, devices.getChannel("SN-A", "0").getAlarmStatus());
        server.setStoragePaid("SN-A", 1);
        // Paying for channel 1 opens storage on that channel only; channel 0 stays NoneOpen.
        assertEquals(ChannelInfo.OpenStatus.Open, devices.getChannel(DeviceService.channelUuid("SN-A", 1)).getOpenStatus());
        assertEquals(ChannelInfo.OpenStatus.NoneOpen, devices.getChannel("SN-A", "0").getOpenStatus());
        assertEquals(DeviceService.SHARED, devices.getChannel("SN-B", "0").getOwnership());
        // A channel number past the device's two channels gives null.
        assertNull(devices.getChannel("SN-A", "5"));
        try {
            // The channel id is parsed as a number, so a non-numeric id throws rather than
            // returning null.
            devices.getChannel("SN-A", "x");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void messageSourcesAreChannelsAndLinkedAccessories() {
        DeviceInfo box = devices.getBoxDevices(true, true).get(0);
        assertTrue(devices.isCanLinkAp(box));
        assertFalse(devices.isCanLinkAp(devices.getCCTVDevices(false, false).get(0)));
        DeviceMessageGroup group = devices.getMessageGroup("SN-X", true);
        // With the flag true, the group lists channels 0 to 3 for the four-channel box and its
        // accessory ids.
        assertEquals(Arrays.asList("0", "1", "2", "3"), group.getChannelIds());
        assertEquals(Arrays.asList("7"), group.getApIds());
        // With the flag false, no accessories are included.
        assertTrue(devices.getMessageGroup("SN-X", false).getApIds().isEmpty());
    }

    @Test
    public void modifyingChangesOwnDevicesOnly() throws Exception {
        // Renaming an owned device succeeds and reaches both the server and the local name.
        assertTrue(devices.modifyDevice(params("SN-A", "Lobby"), 15000));
        assertEquals("Lobby", server.device("SN-A").name);
        assertEquals("Lobby", devices.getDeviceName("SN-A"));
        // A shared device is refused with false, and its name on the server is unchanged.
        assertFalse(devices.modifyDevice(params("SN-B", "Mine"), 15000));
        assertEquals("Gate", server.device("SN-B").name);
        try {
            devices.modifyDevice(params("SN-C", "Mine"), 15000);
            fail();
        } catch (CloudStatusException e) {
            // A device the account cannot see fails with an exception rather than false.
            assertEquals(CloudServer.NO_DEVICE, e.errorCode);
        }
    }

    private static DeviceParams params(String sn, String name) {
        // Only the serial number and name vary; the other positional arguments are fixed.
        return new DeviceParams("ann@example.com", 2, 0, sn, "37777", "admin", "pw", name, 0, 0, 0, 0, "", "");
    }
}
