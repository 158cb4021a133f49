/*
 * Device list adapter with two modes. Normally it highlights the one selected device, matched by
 * IP and strategy. In edit mode the highlight is dropped and each row's arrow becomes a check mark
 * driven by the device's online flag. setAllSelected writes that flag and getCheckedDevices reads
 * it back. Every setter redraws the list through notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.List;

public class CheckableDeviceAdapter extends CommonAdapter<DeviceInfo> {

    private Context context;

    private DeviceInfo selectedDevice;

    private boolean editMode;

    public CheckableDeviceAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
    }

    /**
     * Returns the devices whose online flag is set, which in edit mode is the check state shown on
     * each row. The result is an empty list when none is set.
     */
    public List<DeviceInfo> getCheckedDevices() {
        List<DeviceInfo> checks = new ArrayList<>();
        for (DeviceInfo deviceInfo : dataList) {
            if (deviceInfo.isOnline()) {
                checks.add(deviceInfo);
            }
        }
        return checks;
    }

    public void setSelectedDevice(DeviceInfo deviceInfo) {
        this.selectedDevice = deviceInfo;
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

        // Padding and the selector background are reapplied on each bind: left 12, top 8, right 4
        // and bottom 8 from the dp dimensions.
        rootView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dp12),
                context.getResources().getDimensionPixelSize(R.dimen.dp8),
                context.getResources().getDimensionPixelSize(R.dimen.dp4),
                context.getResources().getDimensionPixelSize(R.dimen.dp8));
        rootView.setBackgroundResource(R.drawable.item_2page_selector_pad);
        // Both IP and strategy must match, so two entries with the same IP but different
        // strategies are not both highlighted. Edit mode suppresses the highlight entirely.
        if (selectedDevice != null && selectedDevice.getIp().equals(bean.getIp())
                && selectedDevice.getStrategy() == bean.getStrategy() && !editMode) {
            rootView.setSelected(true);
        } else {
            rootView.setSelected(false);
        }

        tvDeviceDesc.setText(bean.getDeviceName());
        tvDeviceDesc.setTextSize(18);
        // Strategies 0, 1 and 2 pick the preview, VTO and alarm-box icons. Any other value falls
        // back to the normal or the error icon, depending on whether a username is set; null and
        // empty both count as unset.
        if (bean.getStrategy() == 0) {
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_livepreview_n);
        } else if (bean.getStrategy() == 1) {
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_vto_n);
        } else if (bean.getStrategy() == 2) {
            ivDeviceIcon.setBackgroundResource(R.drawable.hd_common_list_alrambox_n);
        } else {
            if (bean.getUsername() != null && !"".equals(bean.getUsername())) {
                ivDeviceIcon.setBackgroundResource(R.drawable.devicemanager_device_select);
            } else {
                ivDeviceIcon.setBackgroundResource(R.drawable.devicemanager_device_error_select);
            }
        }

        if (editMode) {
            arrow.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.common_body_check_selector);
            // Both branches set the state explicitly because rows are recycled and would otherwise
            // keep an earlier row's check.
            if (bean.isOnline()) {
                arrow.setSelected(true);
            } else {
                arrow.setSelected(false);
            }
        } else {
            arrow.setVisibility(View.GONE);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Cloud-local devices keep their current online flag, so select-all and clear-all leave them
     * as they were. getCheckedDevices includes them only if their flag was already set.
     */
    public void setAllSelected(boolean selected) {
        for (DeviceInfo deviceInfo : dataList) {
            if (!deviceInfo.isCloudLocal()) {
                deviceInfo.setOnline(selected);
            }
        }
        notifyDataSetChanged();
    }
}
