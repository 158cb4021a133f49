package com.mm.android.service;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite groups, over the data layer's FavoriteManager: the page that lists them, the
 * lookups and the rule for group names. The groups are local; cloud channels are kept in a group
 * by their cloud id plus 1000000.
 */
public class FavoriteService {
    public static final int CLOUD_ID_OFFSET = 1000000;
    public static final int NAME_OK = 0, NAME_EMPTY = 1, NAME_EXISTS = 2;

    FavoriteService() {
    }

    private static Context context() {
        return AppSession.getAppProvider().getAppContext();
    }

    private static String user() {
        return AppSession.getAccountService().getUsername(3);
    }

    /** The page of the groups, as this build makes it. */
    public Fragment createGroupFragment() {
        return AppSession.getFragmentProvider().createFavoriteListFragment();
    }

    public List<FavoriteGroup> getGroups() {
        return FavoriteManager.getInstance().getFavoriteGroups(context(), user());
    }

    /** The stored group of the id, null when there is none. */
    public FavoriteGroup getGroup(int id) {
        for (FavoriteGroup group : getGroups()) {
            if (group.getId() == id) {
                return group;
            }
        }
        return null;
    }

    public FavoriteGroup getGroupByName(String name) {
        for (FavoriteGroup group : getGroups()) {
            if (group.getName() != null && group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /** A name must not be blank nor be the name of another group than groupId (0: a new group). */
    public int checkGroupName(String name, int groupId) {
        if (name == null || TextUtils.isEmpty(name.trim())) {
            return NAME_EMPTY;
        }
        FavoriteGroup same = getGroupByName(name.trim());
        return same != null && same.getId() != groupId ? NAME_EXISTS : NAME_OK;
    }

    /** Stores a new group with the channels; the group returned carries its new id. */
    public FavoriteGroup createGroup(String name, List<Integer> channelIds) {
        FavoriteGroup group = new FavoriteGroup();
        group.setName(name.trim());
        FavoriteManager.getInstance().addFavorite(group, channelIds, context(), user());
        return group;
    }

    public void renameGroup(FavoriteGroup group, String name) {
        group.setName(name.trim());
        FavoriteManager.getInstance().saveGroup(group);
    }

    /** Adds the channels to the stored group. */
    public void addChannels(FavoriteGroup group, List<Integer> channelIds) {
        FavoriteManager.getInstance().addFavorite(group, channelIds, context(), user());
    }

    /**
     * The group's channels that still exist, in the group's order, as channel rows whose parent
     * is their device: local ones from the data layer, cloud ones from the signed-in account's
     * cache (none when signed out).
     */
    public List<DeviceNode> getGroupChannels(FavoriteGroup group) {
        List<DeviceNode> nodes = new ArrayList<>();
        boolean signedIn = !TextUtils.isEmpty(AppSession.getAccountService().getToken());
        int index = 0;
        for (Integer id : group.getChannelMap().keySet()) {
            if (id >= CLOUD_ID_OFFSET) {
                if (!signedIn) {
                    continue;
                }
                ChannelEntity channel = ChannelDao.getInstance(context(), user()).getChannelEntityById(id - CLOUD_ID_OFFSET);
                DeviceEntity device = channel == null ? null : DeviceDao.getInstance(context(), user()).getDeviceBySN(channel.getDeviceSN());
                if (device != null) {
                    nodes.add(new DeviceNode(id, channel.getNum(), channel.getName(), true, false, device.getId() + CLOUD_ID_OFFSET,
                            device.getDeviceName(), 1, false, 1, 1, index++, 2));
                }
            } else {
                ChannelInfo channel = ChannelManager.getInstance().getChannelById(id);
                DeviceInfo device = channel == null ? null : DeviceManager.getInstance().getDeviceById(channel.getDeviceId());
                if (device != null) {
                    nodes.add(new DeviceNode(id, channel.getNum(), channel.getName(), true, false, device.getDeviceId(),
                            device.getDeviceName(), 1, false, 1, 1, index++, 3));
                }
            }
        }
        return nodes;
    }
}
