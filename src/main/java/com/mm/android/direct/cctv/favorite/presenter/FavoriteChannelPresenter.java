package com.mm.android.direct.cctv.favorite.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.favorite.contract.FavoriteChannelContract;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;
import com.mm.android.service.FavoriteService;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the device tree for picking a group's channels and saves the pick. Local devices are
 * the CCTV devices of the data layer (source 3); cloud devices (source 2, ids plus 1000000) come
 * from the signed-in account's cache. A channel already in the group is type 1 (shown ticked,
 * not to be changed), as is a device whose channels all are; the others are type 0.
 * T is the page's presenter type; the page itself is held as a FavoriteChannelContract.View.
 */
public class FavoriteChannelPresenter<T> extends BasePresenter<FavoriteChannelContract.View> implements FavoriteChannelContract.Presenter {
    private static final int SOURCE_LOCAL = 3;
    private static final int SOURCE_CLOUD = 2;

    private final List<DeviceNode> nodes = new ArrayList<>();
    private FavoriteGroup group = new FavoriteGroup();

    public FavoriteChannelPresenter(FavoriteChannelContract.View view) {
        super(view);
    }

    /** "gruopId" names the group to add channels to; without it a new group is made on save. */
    @Override
    public void loadArguments(Bundle arguments) {
        int id = arguments == null ? 0 : arguments.getInt("gruopId", 0);
        FavoriteGroup stored = id == 0 ? null : AppSession.getFavoriteService().getGroup(id);
        group = stored != null ? stored : new FavoriteGroup();
        nodes.clear();
        addLocalDevices();
        addCloudDevices();
    }

    private void addLocalDevices() {
        for (DeviceInfo device : DeviceManager.getInstance().getDevicesByType(0)) {
            DeviceNode deviceNode = new DeviceNode(device.getDeviceId(), -1, device.getDeviceName(), false, true, -2, null,
                    0, false, 1, 0, -1, SOURCE_LOCAL);
            List<DeviceNode> channels = new ArrayList<>();
            for (ChannelInfo channel : ChannelManager.getInstance().getChannels(device.getDeviceId())) {
                // Linked channels are played through the channel they are linked to.
                if (channel.getLinkId() == -1) {
                    channels.add(channelNode(channel.getId(), channel.getNum(), channel.getName(), deviceNode, SOURCE_LOCAL));
                }
            }
            addDevice(deviceNode, channels);
        }
    }

    private void addCloudDevices() {
        if (TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
            return;
        }
        String user = AppSession.getAccountService().getUsername(3);
        Context context = mViewRef.get() != null ? mViewRef.get().getContextInfo() : null;
        for (DeviceEntity device : DeviceDao.getInstance(context, user).getALLPreviewDeviceList()) {
            DeviceNode deviceNode = new DeviceNode(device.getId() + FavoriteService.CLOUD_ID_OFFSET, -1, device.getDeviceName(),
                    false, true, -5, null, 0, false, 1, 0, -1, SOURCE_CLOUD);
            List<DeviceNode> channels = new ArrayList<>();
            for (ChannelEntity channel : ChannelDao.getInstance(context, user).getChannelListBySN(device.getSN())) {
                channels.add(channelNode(channel.getId() + FavoriteService.CLOUD_ID_OFFSET, channel.getNum(), channel.getName(),
                        deviceNode, SOURCE_CLOUD));
            }
            addDevice(deviceNode, channels);
        }
    }

    private DeviceNode channelNode(int id, int num, String name, DeviceNode device, int source) {
        int index = new ArrayList<>(group.getChannelMap().keySet()).indexOf(id);
        return new DeviceNode(id, num, name, true, false, device.getId(), device.getName(), index == -1 ? 0 : 1,
                false, 2, 0, index, source);
    }

    private void addDevice(DeviceNode device, List<DeviceNode> channels) {
        boolean allInGroup = !channels.isEmpty();
        for (DeviceNode channel : channels) {
            allInGroup &= channel.getType() == 1;
        }
        if (allInGroup) {
            device = new DeviceNode(device.getId(), -1, device.getName(), false, true, device.getParentId(), null, 1,
                    false, 1, 0, -1, device.getTabType());
        }
        nodes.add(device);
        nodes.addAll(channels);
    }

    @Override
    public String getTitle() {
        return group.getName() == null ? "" : group.getName();
    }

    /** Shows the closed devices of the source. */
    @Override
    public void switchSource(int source) {
        List<DeviceNode> shown = new ArrayList<>();
        for (DeviceNode node : nodes) {
            if (node.isGroup() && node.getTabType() == source) {
                node.setExpanded(false);
                shown.add(node);
            }
        }
        FavoriteChannelContract.View view = mViewRef.get();
        if (view != null) {
            view.showDeviceNodes(shown);
        }
    }

    /**
     * Adds the picked channels that are not yet in the group: to the stored group, or to a new
     * group named as getFavoriteGroup() was named, whose name must be free.
     */
    @Override
    public void saveSelection(List<DeviceNode> selected) {
        FavoriteChannelContract.View view = mViewRef.get();
        List<Integer> ids = new ArrayList<>();
        for (DeviceNode node : selected) {
            if (node.isChannel() && node.getType() == 0 && !group.getChannelMap().containsKey(node.getId())
                    && !ids.contains(node.getId())) {
                ids.add(node.getId());
            }
        }
        FavoriteService service = AppSession.getFavoriteService();
        if (group.getId() == 0) {
            int check = service.checkGroupName(group.getName(), 0);
            if (check != FavoriteService.NAME_OK) {
                if (view != null) {
                    view.showToastInfo(check == FavoriteService.NAME_EMPTY ? R.string.fav_group_name_empty
                            : R.string.fav_group_name_exists, 0);
                }
                return;
            }
            group = service.createGroup(group.getName(), ids);
        } else if (ids.isEmpty()) {
            if (view != null) {
                view.onResult(Activity.RESULT_CANCELED);
            }
            return;
        } else {
            service.addChannels(group, ids);
        }
        if (view != null) {
            view.onResult(Activity.RESULT_OK);
        }
    }

    @Override
    public List<DeviceNode> getDeviceNodes() {
        return nodes;
    }

    @Override
    public FavoriteGroup getFavoriteGroup() {
        return group;
    }

    /** A tapped device opens (its channel rows follow it) or closes; a tapped channel changes nothing. */
    @Override
    public List<DeviceNode> getNodeAt(List<DeviceNode> shown, int position) {
        List<DeviceNode> rows = new ArrayList<>(shown);
        DeviceNode device = rows.get(position);
        if (!device.isGroup()) {
            return rows;
        }
        List<DeviceNode> channels = new ArrayList<>();
        for (DeviceNode node : nodes) {
            if (node.isChannel() && node.getParentId() == device.getId() && node.getTabType() == device.getTabType()) {
                channels.add(node);
            }
        }
        if (device.isExpanded()) {
            rows.removeAll(channels);
        } else {
            rows.addAll(position + 1, channels);
        }
        device.setExpanded(!device.isExpanded());
        return rows;
    }
}
