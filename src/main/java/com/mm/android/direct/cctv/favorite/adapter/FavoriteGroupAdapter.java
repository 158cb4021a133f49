/*
 * Fills each favorite group row: CommonAdapter calls convert for each position with that row's
 * holder and group, and convert sets the favorite icon and the next arrow, hides the item id and
 * state views, and writes the group's name into the description text.
 */
package com.mm.android.direct.cctv.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.data.FavoriteGroup;

/** Rows of the favorite group list: the group's name and an arrow to its channels. */
public class FavoriteGroupAdapter extends CommonAdapter<FavoriteGroup> {

    public FavoriteGroupAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, FavoriteGroup group, int position, ViewGroup parent) {
        holder.getView(R.id.device_icon).setBackgroundResource(R.drawable.menu_favorite);
        // These views are hidden rather than removed, so the layout keeps its shape while the row
        // shows only icon, name and arrow.
        holder.getView(R.id.device_item_id).setVisibility(View.GONE);
        holder.getView(R.id.device_state).setVisibility(View.GONE);
        holder.getView(R.id.device_arrow).setBackgroundResource(R.drawable.hd_common_body_next_n);
        ((TextView) holder.getView(R.id.device_item_desc)).setText(group.getName());
    }
}
