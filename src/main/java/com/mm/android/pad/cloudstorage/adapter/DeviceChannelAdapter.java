/*
 * Drives an expandable list where each group is a CloudDeviceItem and its children are that
 * device's ChannelEntity list. getGroupView and getChildView inflate a new layout on every call
 * and pass it to bindDeviceView or bindChannelView. The view fields only keep the views of the
 * last row bound. The device list reference is shared with the caller through the constructor,
 * getData and setData. Ids are plain positions.
 */
package com.mm.android.pad.cloudstorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.cloud.storage.model.CloudDeviceItem;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备、通道列表数据适配器
 */
public class DeviceChannelAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<CloudDeviceItem> devices = new ArrayList<CloudDeviceItem>();

    private TextView groupNameView;
    private ImageView expandImageView;
    private ImageView deviceIconView;
    private View childView;

    private ImageView channelIconView;
    private TextView channelNameView;

    public DeviceChannelAdapter(Context context, List<CloudDeviceItem> devices) {
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }

    public List<CloudDeviceItem> getData() {
        return devices;
    }

    /**
     * The expand image always shows the same indicator; only the device icon background switches
     * between the down and next drawables depending on isExpanded.
     */
    public void bindDeviceView(View deviceView, CloudDeviceItem item, boolean isExpanded, int devicePosition) {
        groupNameView = (TextView) deviceView.findViewById(R.id.file_name);

        groupNameView.setText(item.device.getDeviceName());

        expandImageView = (ImageView) deviceView.findViewById(R.id.expand_img);

        deviceIconView = (ImageView) deviceView.findViewById(R.id.device_icon);

        expandImageView.setImageResource(R.drawable.listitem_indector);
        if (isExpanded) {
            deviceIconView.setBackgroundResource(R.drawable.hd_common_body_down_n);
        } else {
            deviceIconView.setBackgroundResource(R.drawable.hd_common_body_next_n);
        }
    }

    /**
     * channelPosition must be within the list's size. A null list or null entry leaves the
     * layout's default name, while the channel icon is always set.
     */
    public void bindChannelView(View channelView, List<ChannelEntity> currentChannels, int channelPosition) {
        channelNameView = (TextView) channelView.findViewById(R.id.channel_name);

        channelIconView = (ImageView) channelView.findViewById(R.id.channel_icon);

        if (currentChannels != null && currentChannels.get(channelPosition) != null) {
            channelNameView.setText(currentChannels.get(channelPosition).getName());
        }
        channelIconView.setImageResource(R.drawable.hd_common_list_channel_n);
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setData(List<CloudDeviceItem> devices) {
        this.devices = devices;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole channel list, whatever childPosition is, or null when the
        // devices or channels list is null.
        return devices != null && devices.get(groupPosition).getChannels() != null ? devices.get(groupPosition).getChannels() : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<ChannelEntity> channels = devices.get(groupPosition).getChannels();
        childView = inflater.inflate(R.layout.cloud_storage_channel_item, parent, false);
        bindChannelView(childView, channels, childPosition);
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose device is null reports no children. Otherwise the count is the size of its
        // channel list.
        return devices != null && devices.get(groupPosition).getDevice() != null ? devices.get(groupPosition).getChannels().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return devices != null && devices.get(groupPosition) != null ? devices.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        // A null device list means no groups at all.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CloudDeviceItem device = devices.get(groupPosition);
        childView = inflater.inflate(R.layout.cloud_storage_device_item, parent, false);
        bindDeviceView(childView, device, isExpanded, groupPosition);
        return childView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the list is reordered and cannot be reported
        // as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
