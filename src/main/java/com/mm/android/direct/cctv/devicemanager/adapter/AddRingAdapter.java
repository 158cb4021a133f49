/*
 * Keeps the selection in a list of chime entities beside the adapter's data. Each row's check mark
 * shows whether its entity is in that list, and a tap on a row toggles that membership and
 * redraws. getSelectedDevices walks the data, so its result ignores the order of the taps.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Chimes to tie to a doorbell; a tap on a row selects or deselects it. */
public class AddRingAdapter extends CommonAdapter<DeviceEntity> {
    /**
     * contains and remove match entities by their equals, so the list holds each selected entity
     * at most once.
     */
    private final List<DeviceEntity> selected = new ArrayList<>();

    public AddRingAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /** A new list starts with nothing selected. */
    public void setDevices(List<DeviceEntity> devices) {
        setData(devices);
        selected.clear();
        notifyDataSetChanged();
    }

    /** The selected chimes in list order. */
    public List<DeviceEntity> getSelectedDevices() {
        List<DeviceEntity> list = new ArrayList<>();
        for (DeviceEntity device : getData()) {
            // An entity that is selected but no longer in the data is left out of the result.
            if (selected.contains(device)) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public void convert(CommonViewHolder holder, final DeviceEntity device, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.device_function_add_ring_name)).setText(device.getDeviceName());
        // INVISIBLE rather than GONE keeps the check mark's space in the row.
        holder.getView(R.id.device_function_add_ring_check).setVisibility(selected.contains(device) ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on each bind, so a recycled row view toggles the device it shows
        // now.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the device was not selected, so a single call either
                // deselects or falls through to the add.
                if (!selected.remove(device)) {
                    selected.add(device);
                }
                notifyDataSetChanged();
            }
        });
    }
}
