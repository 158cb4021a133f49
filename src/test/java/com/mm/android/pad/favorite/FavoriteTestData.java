/*
 * Shared setup for the favorite tests. open resets the channel-id database and the test session.
 * addDevice and addGroup write local devices and groups straight through the data managers, and
 * groups reads them back. Each test calls open first, so the other helpers write into a new
 * database.
 */
package com.mm.android.pad.favorite;

import com.mm.android.service.TestSession;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A fresh database and session, and local devices and groups made for the favorite tests. */
final class FavoriteTestData {
    private FavoriteTestData() {
    }

    static void open() {
        // On the first test no database exists yet; after that, the old one is closed before init
        // opens a new one.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
    }

    /** A local CCTV device with the channels "Channel 01"...; returns the channel ids. */
    static List<Integer> addDevice(String name, int channels) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp("192.0.2.10");
        device.setPort("37777");
        device.setSerialNumber(name + "-sn");
        DeviceManager.getInstance().addDevice(device);
        // The channels are stored under an id taken from the "devices" counter. Their ids are then
        // read back in the order getChannels returns them.
        int id = ChannelIdManager.getInstance().allocateId("devices");
        ChannelManager.getInstance().addChannel(id, channels, "Channel");
        List<Integer> ids = new ArrayList<>();
        for (ChannelInfo channel : ChannelManager.getInstance().getChannels(id)) {
            ids.add(channel.getId());
        }
        return ids;
    }

    static FavoriteGroup addGroup(String name, List<Integer> channelIds) {
        FavoriteGroup group = new FavoriteGroup();
        group.setName(name);
        for (Integer id : channelIds) {
            // Only the keys matter to the tests; each value is an empty string.
            group.getChannelMap().put(id, "");
        }
        FavoriteManager.getInstance().saveGroup(group);
        return group;
    }

    static List<FavoriteGroup> groups() {
        return FavoriteManager.getInstance().getFavoriteGroups(null, "");
    }
}
