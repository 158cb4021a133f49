/*
 * Reads the group by id from the favorite service on every load. It shows the group's name as the
 * title and its channels in a list, or the empty view when there are none. Rows reuse the device
 * item layout with the icon and arrow hidden. The add image posts "display_favorite_tree_fragment"
 * with the same "gruopId", and onMessageEvent reloads only while the view exists.
 */
package com.mm.android.pad.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionRouter;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.android.service.AppSession;
import com.mm.data.FavoriteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the channels of the favorite group named by the argument "gruopId", each with its
 * device. The title's right image opens the channel picker for the group; the list is read again
 * when a group's channels have changed ("modify_favorite_channel_action").
 */
public class FavoriteGroupChannelFragment_pad<T> extends BaseMvpFragment<T> implements View.OnClickListener {
    /**
     * Zero when there are no arguments or no "gruopId"; an id the service does not know gives an
     * empty title and the empty view.
     */
    private int groupId;
    private TextView titleTV;
    private ListView channelList;
    private View emptyView;
    private CommonAdapter<DeviceNode> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_group_channel_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.title_left_image).setVisibility(View.GONE);
        titleTV = (TextView) view.findViewById(R.id.title_center);
        ImageView addImage = (ImageView) view.findViewById(R.id.title_right_image);
        addImage.setVisibility(View.VISIBLE);
        addImage.setBackgroundResource(R.drawable.title_favorite_addgroup_select_pad);
        addImage.setOnClickListener(this);
        emptyView = view.findViewById(R.id.fav_no_channel);
        channelList = (ListView) view.findViewById(R.id.fav_list);
        adapter = new CommonAdapter<DeviceNode>(getContext(), R.layout.device_item_pad) {
            @Override
            public void convert(CommonViewHolder holder, DeviceNode node, int position, ViewGroup parent) {
                holder.getView(R.id.device_magin).setBackgroundResource(R.drawable.hd_common_list_channel_n);
                holder.getView(R.id.device_icon).setVisibility(View.GONE);
                holder.getView(R.id.device_arrow).setVisibility(View.GONE);
                ((TextView) holder.getView(R.id.device_item_desc)).setText(node.getName());
                // The second line is made visible for every row and shows the name of the
                // channel's parent node.
                TextView deviceName = (TextView) holder.getView(R.id.device_item_desc_ex);
                deviceName.setVisibility(View.VISIBLE);
                deviceName.setText(node.getParentName());
            }
        };
        channelList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        groupId = getArguments() == null ? 0 : getArguments().getInt("gruopId", 0);
        loadChannels();
    }

    private void loadChannels() {
        FavoriteGroup group = AppSession.getFavoriteService().getGroup(groupId);
        // A missing group yields an empty list rather than null, so the lines below need no null
        // checks.
        List<DeviceNode> channels = group == null ? new ArrayList<DeviceNode>() : AppSession.getFavoriteService().getGroupChannels(group);
        titleTV.setText(group == null ? "" : group.getName());
        adapter.setData(channels);
        adapter.notifyDataSetChanged();
        // Exactly one of the empty view and the list is visible, depending on whether the group
        // has any channels.
        emptyView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        channelList.setVisibility(channels.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Taps that isFastClick flags are dropped before any action, so the picker is not opened
        // twice by a quick double tap.
        if (CommonUtility.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.title_right_image) {
            Bundle bundle = new Bundle();
            // The id goes under the same "gruopId" key this page read, so the receiver of the
            // route gets the group shown here.
            bundle.putInt("gruopId", groupId);
            new ActionRouter("display_favorite_tree_fragment", bundle).post();
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // Only ActionRouter events with this action reload; getView is null before the view is
        // created or after it is destroyed, so loading then would touch views that do not exist.
        if (event instanceof ActionRouter && "modify_favorite_channel_action".equals(event.getAction()) && getView() != null) {
            loadChannels();
        }
    }
}
