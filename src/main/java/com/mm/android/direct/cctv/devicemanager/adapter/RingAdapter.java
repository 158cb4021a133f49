/*
 * Shows each related chime's name and hands a tap on its cancel button to the listener given at
 * construction. The adapter changes neither the cloud relation nor its own data; the listener
 * decides what follows.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.bean.ConnectBellInfo;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

/** The chimes a doorbell rings: the name, and a button that unties the chime. */
public class RingAdapter extends CommonAdapter<ConnectBellInfo> {
    public interface OnCancelRelationListener {
        void onCancelRelation(ConnectBellInfo bellInfo);
    }

    /**
     * Fixed for the adapter's life; a click passes the bound chime, not its position.
     */
    private final OnCancelRelationListener listener;

    public RingAdapter(Context context, int layoutId, OnCancelRelationListener listener) {
        super(context, layoutId);
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder holder, final ConnectBellInfo ring, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.device_function_about_ring_name)).setText(ring.getBellName());
        // The handler captures the ConnectBellInfo bound here, so a recycled row reports the chime
        // it shows now.
        holder.getView(R.id.device_function_about_ring_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelRelation(ring);
            }
        });
    }
}
