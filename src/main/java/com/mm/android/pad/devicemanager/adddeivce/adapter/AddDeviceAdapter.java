/*
 * Binds each entry of the add-device list to one row by writing the entry's name into the
 * device_name text view of the layout given to the constructor.
 */
package com.mm.android.pad.devicemanager.adddeivce.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

public class AddDeviceAdapter extends CommonAdapter<CctvDeviceInfo> {

    public AddDeviceAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, CctvDeviceInfo bean, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.device_name)).setText(bean.getName());
    }
}
