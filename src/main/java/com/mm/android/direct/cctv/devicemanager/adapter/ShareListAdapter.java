/*
 * Shows each account a device is shared with and hands a tap on its cancel button to the listener
 * given at construction. The adapter changes neither the share nor its own data; the listener
 * decides what follows.
 */
package com.mm.android.direct.cctv.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

/** The accounts a device is shared with: the account, and a button that stops the share. */
public class ShareListAdapter extends CommonAdapter<SharedAccountEntity> {
    public interface OnCancelShareListener {
        void onCancelShare(SharedAccountEntity account);
    }

    /**
     * Fixed for the adapter's life; a click passes the bound account entity, not its position.
     */
    private final OnCancelShareListener listener;

    public ShareListAdapter(Context context, int layoutId, OnCancelShareListener listener) {
        super(context, layoutId);
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder holder, final SharedAccountEntity account, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.device_function_share_account)).setText(account.getAccount());
        // The handler captures the SharedAccountEntity bound here, so a recycled row reports the
        // account it shows now.
        holder.getView(R.id.device_function_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelShare(account);
            }
        });
    }
}
