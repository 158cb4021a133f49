package com.mm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Before
    public void openDatabase() {
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
    }

    private int addDevice(String name, String ip, int strategy) {
        DeviceInfo device = strategy == 2 ? new AlarmBoxSource() : new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setSerialNumber(name + "-sn");
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        return ChannelIdManager.getInstance().allocateId("devices");
    }

    @Test
    public void deviceIsReadBackByIdSerialAndType() {
        int cctv = addDevice("Hall", "10.0.0.5", 0);
        int box = addDevice("Box", "BOXSERIAL", 2);

        assertEquals("Hall", DeviceManager.getInstance().getDeviceById(cctv).getDeviceName());
        assertEquals(cctv, DeviceManager.getInstance().getDeviceBySerial("Hall-sn").getDeviceId());
        assertTrue(DeviceManager.getInstance().getDeviceById(box) instanceof AlarmBoxSource);
        assertEquals(1, DeviceManager.getInstance().getDevicesByType(2).size());
        assertTrue(DeviceManager.getInstance().isDeviceExists("10.0.0.5", "37777", 0));
        assertTrue(!DeviceManager.getInstance().isDeviceExists("10.0.0.5", "37777", 2));

        DeviceManager.getInstance().removeDevice(cctv);
        assertNull(DeviceManager.getInstance().getDeviceById(cctv));
    }

    @Test
    public void channelsAreAddedAndReset() {
        int id = addDevice("Hall", "10.0.0.5", 0);
        ChannelManager.getInstance().addChannel(id, 2, "Channel");
        assertEquals(Arrays.asList("Channel 01", "Channel 02"), ChannelManager.getInstance().getChannelNames(id));
        int firstId = ChannelManager.getInstance().getFirstChannel(id).getId();
        assertEquals(id, DeviceManager.getInstance().getDeviceByChannelId(firstId).getDeviceId());

        ChannelManager.getInstance().resetChannels(id, new String[]{"Door", "Yard", "Gate"});
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(id);
        assertEquals(3, channels.size());
        assertEquals(2, ChannelManager.getInstance().getChannel(id, 2).getNum());
        assertNull(ChannelManager.getInstance().getChannelById(firstId));
    }

    @Test
    public void favoriteGroupKeepsItsChannelMapAndIsDeleted() {
        int id = addDevice("Hall", "10.0.0.5", 0);
        ChannelManager.getInstance().addChannel(id, 1, "Channel");
        int local = ChannelManager.getInstance().getFirstChannel(id).getId();

        FavoriteGroup group = new FavoriteGroup();
        group.setName("Front");
        group.getChannelMap().put(local, "");
        group.getChannelMap().put(1000042, "");
        FavoriteManager.getInstance().saveGroup(group);

        FavoriteGroup stored = FavoriteManager.getInstance().getFavoriteGroups(null, "user").get(0);
        assertEquals("Front", stored.getName());
        assertEquals(Arrays.asList(local, 1000042), Arrays.asList(stored.getChannelMap().keySet().toArray()));
        // cloud channels (offset 1000000) are not local channels of the group
        assertEquals(1, FavoriteManager.getInstance().getGroupChannels(stored).size());

        FavoriteManager.getInstance().deleteGroup(stored.getId());
        assertTrue(FavoriteManager.getInstance().getFavoriteGroups(null, "user").isEmpty());
    }
}
