/*
 * Read-only device list adapter. Each row shows the entity's device name, an icon and arrow chosen
 * by strategy, and a share badge when the entity is marked shared. The row for the device last
 * passed to setSelectedDevice is highlighted.
 */
package com.mm.android.pad.devicemanager.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.data.DeviceInfo;

public class DeviceAdapter extends CommonAdapter<DeviceInfo> {

    private Context context;

    private DeviceInfo selected;

    public DeviceAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
    }

    /**
     * Passing null clears the highlight; the whole list is redrawn either way.
     */
    public void setSelectedDevice(DeviceInfo selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public void convert(CommonViewHolder holder, DeviceInfo bean, int position, ViewGroup parent) {
        View rootView = holder.getView(R.id.root);
        ImageView ivDeviceIcon = (ImageView) holder.getView(R.id.device_icon);
        TextView tvDeviceDesc = (TextView) holder.getView(R.id.device_item_desc);
        ImageView arrow = (ImageView) holder.getView(R.id.device_arrow);
        ImageView shareIcon = (ImageView) holder.getView(R.id.device_state_img);
        holder.getView(R.id.device_item_local_synchronize);
        holder.getView(R.id.line).setVisibility(View.GONE);

        rootView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp12),
                context.getResources().getDimensionPixelSize(R.dimen.dp8),
                context.getResources().getDimensionPixelSize(R.dimen.dp4),
                context.getResources().getDimensionPixelSize(R.dimen.dp8));
        rootView.setBackgroundResource(R.drawable.item_2page_selector_pad);
        // Selection matches on IP alone, so every row with the selected device's IP is
        // highlighted. CheckableDeviceAdapter also compares strategy.
        if (selected != null && selected.getIp().equals(bean.getIp())) {
            rootView.setSelected(true);
        } else {
            rootView.setSelected(false);
        }

        tvDeviceDesc.setText(bean.getEntity().getDeviceName());
        tvDeviceDesc.setTextSize(18);
        // Strategies 0, 1 and 2 show the preview, VTO and alarm-box icons with the arrow. Any
        // other strategy hides the arrow and sets no icon here.
        if (bean.getStrategy() == 0) {
            arrow.setVisibility(View.VISIBLE);
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_livepreview_n);
        } else if (bean.getStrategy() == 1) {
            arrow.setVisibility(View.VISIBLE);
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_vto_n);
        } else if (bean.getStrategy() == 2) {
            arrow.setVisibility(View.VISIBLE);
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_alrambox_n);
        } else {
            arrow.setVisibility(View.GONE);
        }
        // Only an isShared value of 1 shows the share badge; any other value hides it.
        if (bean.getEntity().getIsShared() == 1) {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setBackgroundResource(R.drawable.devicemanager_synchro_list_share_n);
        } else {
            shareIcon.setVisibility(View.GONE);
        }
    }
}
