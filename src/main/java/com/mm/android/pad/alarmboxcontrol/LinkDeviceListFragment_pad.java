/*
 * Lets the user pick one channel from the devices of types 0 and 1, posts the choice as an event
 * and pops back. Groups are devices, and children are each device's channels, leaving out channels
 * whose link id is not -1. A device with no channels first gets a single "Channel 01" added
 * through ChannelManager. A channelID argument preselects that channel and expands its group.
 * Clicks toggle a single selection, and only one group stays expanded at a time.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.alarm.box.LinkDeviceAdapter;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

public class LinkDeviceListFragment_pad extends BaseMvpFragment implements View.OnClickListener,ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {
	private ExpandableListView channelListView;
	/**
	 * Group and child positions of the selected channel, or -1 while nothing is selected.
	 * onChildClick passes them to the adapter after each change.
	 */
	private int selectedChildIndex = -1;
	private int selectedGroupIndex = -1;
	private int expandedGroup = -1;

	private List<DeviceInfo> groupList;
	private List<List<ChannelInfo>> childList;
	private LinkDeviceAdapter adapter;
	private ChannelInfo selectedChannel;
	private View rootView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.link_devicelist_layout_pad,container,false);
	}

	@Override
	protected void initView(View rootView) {
		this.rootView = rootView;
	}

	@Override
	protected void initPresenter() {
	}

	@Override
	protected void initData() {
		// A channelID of 0, which is also the default when the argument is absent, means nothing
		// is preselected.
		int channelID = getArguments().getInt("channelID",0);
		groupList = DeviceManager.getInstance().getDevicesByType(0);
		groupList.addAll(DeviceManager.getInstance().getDevicesByType(1));
		if (groupList != null) {
			childList = new ArrayList<>();
			for (DeviceInfo info : groupList) {
				List<ChannelInfo> channelList =  ChannelManager.getInstance().getChannels(info.getDeviceId());
				// A device with no channels gets one created, and that new list is added without
				// the link-id filter.
				if(channelList.size() <= 0){//防止未获取到通道
					String channelName[] = {"Channel 01"};
					ChannelManager.getInstance().addChannels(info.getDeviceId(), channelName);
					channelList =  ChannelManager.getInstance().getChannels(info.getDeviceId());
					childList.add(channelList);
				}else{
					List<ChannelInfo> result = new ArrayList<ChannelInfo>();
					for (ChannelInfo childChannelInfo : channelList) {
						if (childChannelInfo.getLinkId() != -1) {
							result.add(childChannelInfo);
						}
					}
					// Removes every channel with a link id other than -1 from the list shown for
					// that device.
					channelList.removeAll(result);
					childList.add(channelList);
				}

			}
			if (channelID != 0) {
				// The labelled break stops both loops at the first channel with a matching id. If
				// none matches, the indices stay -1 and no group is expanded.
				search:
				for (int i = 0; i < childList.size(); i++) {
					List<ChannelInfo> groupChannelInfo = childList.get(i);
					for (int j = 0; j < groupChannelInfo.size(); j++) {
						ChannelInfo channelInfo = groupChannelInfo.get(j);
						if (channelInfo.getId() == channelID) {
							selectedGroupIndex = i;
							selectedChildIndex = j;
							selectedChannel = groupChannelInfo.get(j);
							break search;
						}
					}
				}
			}
			adapter = new LinkDeviceAdapter(getActivity(),
					R.layout.link_device_list_item_pad, R.layout.link_device_list_item_pad,
					groupList, childList, selectedGroupIndex,
					selectedChildIndex);
			setupListView(selectedGroupIndex);
		}

	}

	private void setupListView(int expand) {
		rootView.findViewById(R.id.link_device_title_back).setOnClickListener(this);
		rootView.findViewById(R.id.title_right_save).setOnClickListener(this);
		channelListView = (ExpandableListView) rootView.findViewById(R.id.link_device_list);
		channelListView.setAdapter(adapter);
		channelListView.setGroupIndicator(null);
		if (expand != -1) {
			expandedGroup = expand;
			channelListView.setSelectedGroup(expand);
			channelListView.expandGroup(expand);
		}
		channelListView.setOnChildClickListener(this);
		channelListView.setOnGroupExpandListener(this);
	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
		// Clicking the selected child again clears the selection, and any other child becomes the
		// selected one. The adapter then gets the new positions so it can redraw the mark.
		if (selectedChildIndex == childPosition
				&& selectedGroupIndex == groupPosition) {
			selectedChildIndex = -1;
			selectedGroupIndex = -1;
			selectedChannel = null;
		} else {
			selectedChildIndex = childPosition;
			selectedGroupIndex = groupPosition;
			selectedChannel = (ChannelInfo) parent.getExpandableListAdapter()
					.getChild(groupPosition, childPosition);
		}
		adapter.setSelection(selectedGroupIndex, selectedChildIndex);
		adapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.link_device_title_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.title_right_save:
				submitLinkDevice();
				break;
		}
	}

	protected void submitLinkDevice() {
		Bundle bundle = new Bundle();
		// With no selection, the event carries channelName "-1" and no channelID key.
		if (selectedChannel != null) {
			bundle.putInt("channelID", selectedChannel.getId());
			bundle.putString("channelName", selectedChannel.getName());
		} else {
			bundle.putString("channelName", "-1");
		}
		ActionEvent actionEvent = new ActionEvent("modify_alarmbox_link_device_action",bundle);
		actionEvent.post();
		getFragmentManager().popBackStack();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses the previously expanded group so only one stays open. Expanding the same group
		// again only updates the field.
		if (expandedGroup != -1 && expandedGroup != groupPosition) {
			channelListView.collapseGroup(expandedGroup);
		}
		expandedGroup = groupPosition;
	}
}
