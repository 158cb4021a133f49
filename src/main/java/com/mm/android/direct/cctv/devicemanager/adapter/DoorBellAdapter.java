/*
 * Puts each doorbell name string straight into the row's text view; the adapter keeps no state of
 * its own, and its rows have no click handling.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

/** The doorbells that ring a chime, one name a row. */
public class DoorBellAdapter extends CommonAdapter<String> {
    public DoorBellAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    /**
     * Position and parent are unused; the string is the whole row.
     */
    @Override
    public void convert(CommonViewHolder holder, String bell, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.device_function_about_doorbell_name)).setText(bell);
    }
}
