/*
 * Serves an expandable list from two parallel lists: groups.get(i) is a device and children.get(i)
 * its channels, so both need the same length and order. Group rows show the device name with the
 * check hidden, and child rows show the channel name with a check that is on only for the stored
 * group and child pair. setSelection only stores the pair and does not notify the list, so rows on
 * screen keep their old check until the list is redrawn.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.ChannelInfo;
import com.mm.data.DeviceInfo;

import java.util.List;

/**
 * Devices with their channels, to link one channel to an alarm part; the chosen channel (group and
 * child index, -1 for none) is checked.
 */
public class LinkDeviceAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * Both layouts must contain link_device_item_name and link_device_item_check, since both view
     * methods look up these ids.
     */
    private final int groupLayout;
    private final int childLayout;
    private final List<DeviceInfo> groups;
    private final List<List<ChannelInfo>> children;
    /**
     * Positions start at 0, so -1 in either field leaves every check off.
     */
    private int selectedGroup;
    private int selectedChild;

    public LinkDeviceAdapter(Context context, int groupLayout, int childLayout, List<DeviceInfo> groups,
                             List<List<ChannelInfo>> children, int selectedGroup, int selectedChild) {
        this.inflater = LayoutInflater.from(context);
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
        this.groups = groups;
        this.children = children;
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;
    }

    public void setSelection(int group, int child) {
        this.selectedGroup = group;
        this.selectedChild = child;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public DeviceInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChannelInfo getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions only, so channels of different devices share ids; hasStableIds below
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(groupLayout, parent, false);
        ((TextView) view.findViewById(R.id.link_device_item_name)).setText(getGroup(groupPosition).getDeviceName());
        // The check is hidden on every bind so that a device row never looks chosen.
        view.findViewById(R.id.link_device_item_check).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(childLayout, parent, false);
        ((TextView) view.findViewById(R.id.link_device_item_name)).setText(getChild(groupPosition, childPosition).getName());
        CheckBox check = (CheckBox) view.findViewById(R.id.link_device_item_check);
        check.setVisibility(View.VISIBLE);
        // The check is set on every bind since a recycled row may carry another channel's state;
        // with selection (1, 2) only the third channel of the second device is checked.
        check.setChecked(groupPosition == selectedGroup && childPosition == selectedChild);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
