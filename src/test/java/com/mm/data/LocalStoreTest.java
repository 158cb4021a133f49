/*
 * Robolectric tests of the local store: devices through DeviceManager, channels through
 * ChannelManager, favorite groups through FavoriteManager and alarm messages through
 * MessageManager, all over the database that ChannelIdManager.init opens before each test. Each
 * test adds devices with the addDevice helper, reads them back through the managers' lookups and
 * then checks that removal, reset or clearing takes effect.
 */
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
        // Closes the singleton's connection from an earlier test before init opens the database
        // again; unlike DatabaseUpgraderTest, the file is not deleted here.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Strategy 2 makes an AlarmBoxSource and any other value a plain DeviceInfo; the serial is the
     * name plus "-sn" and the port is always 37777, so addDevice("Hall", ..., 0) stores serial
     * "Hall-sn". The id comes from allocateId("devices") called after addDevice.
     */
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
        int cctv = addDevice("Hall", "192.0.2.5", 0);
        // For an alarm box the ip field holds a serial-like text rather than an address.
        int box = addDevice("Box", "BOXSERIAL", 2);

        assertEquals("Hall", DeviceManager.getInstance().getDeviceById(cctv).getDeviceName());
        assertEquals(cctv, DeviceManager.getInstance().getDeviceBySerial("Hall-sn").getDeviceId());
        // The stored box must come back as an AlarmBoxSource, not just a DeviceInfo.
        assertTrue(DeviceManager.getInstance().getDeviceById(box) instanceof AlarmBoxSource);
        // Only the box has strategy 2, so exactly one device matches type 2.
        assertEquals(1, DeviceManager.getInstance().getDevicesByType(2).size());
        // Lookup by address also matches the strategy: the same ip and port with strategy 2 find
        // nothing.
        assertTrue(DeviceManager.getInstance().isDeviceExists("192.0.2.5", "37777", 0));
        assertTrue(!DeviceManager.getInstance().isDeviceExists("192.0.2.5", "37777", 2));

        DeviceManager.getInstance().removeDevice(cctv);
        assertNull(DeviceManager.getInstance().getDeviceById(cctv));
    }

    @Test
    public void channelsAreAddedAndReset() {
        int id = addDevice("Hall", "192.0.2.5", 0);
        // Two channels named from the prefix, a space and a two-digit number counted from 1:
        // "Channel 01", "Channel 02".
        ChannelManager.getInstance().addChannel(id, 2, "Channel");
        assertEquals(Arrays.asList("Channel 01", "Channel 02"), ChannelManager.getInstance().getChannelNames(id));
        int firstId = ChannelManager.getInstance().getFirstChannel(id).getId();
        // A channel id leads back to the device that owns it.
        assertEquals(id, DeviceManager.getInstance().getDeviceByChannelId(firstId).getDeviceId());

        // Resetting with three names replaces the two channels: afterwards there are three,
        // channel number 2 is found with num 2, and the old first channel's id no longer resolves.
        ChannelManager.getInstance().resetChannels(id, new String[]{"Door", "Yard", "Gate"});
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(id);
        assertEquals(3, channels.size());
        assertEquals(2, ChannelManager.getInstance().getChannel(id, 2).getNum());
        assertNull(ChannelManager.getInstance().getChannelById(firstId));
    }

    @Test
    public void favoriteGroupKeepsItsChannelMapAndIsDeleted() {
        int id = addDevice("Hall", "192.0.2.5", 0);
        ChannelManager.getInstance().addChannel(id, 1, "Channel");
        int local = ChannelManager.getInstance().getFirstChannel(id).getId();

        FavoriteGroup group = new FavoriteGroup();
        group.setName("Front");
        // The values are empty strings; only the keys, the channel ids, are checked.
        group.getChannelMap().put(local, "");
        group.getChannelMap().put(1000042, "");
        FavoriteManager.getInstance().saveGroup(group);

        // A null context is accepted here; the saved group is the first and only one returned.
        FavoriteGroup stored = FavoriteManager.getInstance().getFavoriteGroups(null, "user").get(0);
        assertEquals("Front", stored.getName());
        // Keys come back in insertion order: the local channel first, then 1000042.
        assertEquals(Arrays.asList(local, 1000042), Arrays.asList(stored.getChannelMap().keySet().toArray()));
        // cloud channels (offset 1000000) are not local channels of the group
        assertEquals(1, FavoriteManager.getInstance().getGroupChannels(stored).size());

        FavoriteManager.getInstance().deleteGroup(stored.getId());
        assertTrue(FavoriteManager.getInstance().getFavoriteGroups(null, "user").isEmpty());
    }
    @Test
    public void alarmMessageIsMarkedReadDeletedAndCleared() {
        int box = addDevice("Box", "BOX1", 2);
        android.database.sqlite.SQLiteDatabase db = ChannelIdManager.getInstance().getDatabase();
        // Rows are inserted with raw SQL; the times use the yyyy-MM-dd HH:mm:ss form, so sorting
        // the text also sorts by time.
        String sql = "INSERT INTO messages(did, sn, ip, channel, type, time) VALUES(?, ?, ?, ?, 'AlarmLocal', ?)";
        db.execSQL(sql, new Object[]{box, "BOX1", "BOX1", 0, "2024-05-01 10:00:00"});
        db.execSQL(sql, new Object[]{box, "BOX1", "BOX1", 1, "2024-05-02 10:00:00"});
        db.execSQL(sql, new Object[]{box, "BOX1", "BOX1", 1, "2024-05-03 10:00:00"});
        // This row has did 0, which matches no device, yet getAlarmMessages("BOX2") still finds
        // it, so messages are selected by serial.
        db.execSQL(sql, new Object[]{0, "BOX2", "BOX2", 0, "2024-05-04 10:00:00"});
        MessageManager manager = MessageManager.getInstance();

        List<AlarmMessage> messages = manager.getAlarmMessages("BOX1");
        // Newest first: 05-03, then 05-02, then 05-01.
        assertEquals(Arrays.asList("2024-05-03 10:00:00", "2024-05-02 10:00:00", "2024-05-01 10:00:00"),
                Arrays.asList(messages.get(0).getTime(), messages.get(1).getTime(), messages.get(2).getTime()));
        AlarmMessage newest = messages.get(0);
        // The device name is not in the inserted rows; it has to come from the device whose id is
        // box.
        assertEquals("Box", newest.getDeviceName());
        newest.setRead(true);
        // Only this message becomes read; the next one stays unread.
        manager.updateMessage(newest);
        assertTrue(manager.getMessageById(newest.getId()).isRead());
        assertTrue(!manager.getMessageById(messages.get(1).getId()).isRead());

        manager.deleteMessage(newest.getId());
        assertNull(manager.getMessageById(newest.getId()));
        // Two BOX1 rows are left at this point, on channels 0 and 1; this call must leave exactly
        // one.
        manager.deleteMessages("BOX1", 1);
        assertEquals(1, manager.getAlarmMessages("BOX1").size());
        // Clearing by serial leaves the BOX2 row alone, and clearAll then removes it.
        manager.clearBySn("BOX1");
        assertTrue(manager.getAlarmMessages("BOX1").isEmpty());
        assertEquals(1, manager.getAlarmMessages("BOX2").size());
        manager.clearAll();
        assertTrue(manager.getAlarmMessages("BOX2").isEmpty());
    }
}
