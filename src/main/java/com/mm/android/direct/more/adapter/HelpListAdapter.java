/*
 * Feeds a list view with help topics. setData swaps in the list and redraws, and getView fills a
 * reused or newly inflated row from the topic at that position. The caller chooses the row layout,
 * but it must contain the device_icon, device_item_id, device_arrow and device_item_desc views
 * that getView looks up.
 */
package com.mm.android.direct.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.model.HelpItem;

import java.util.ArrayList;
import java.util.List;

/** The rows of the phone help list: a topic's title with an arrow, in the given row layout. */
public class HelpListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private List<HelpItem> data = new ArrayList<>();

    public HelpListAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public void setData(List<HelpItem> data) {
        // A null list becomes an empty one, so getCount and getView never meet null. A non-null
        // list is kept as given, so getData hands back that same list.
        this.data = data == null ? new ArrayList<HelpItem>() : data;
        notifyDataSetChanged();
    }

    /** The list the rows show, in their order. */
    public List<HelpItem> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands as the id, since topics carry no numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        // The icon and id views of the shared row layout are not used for help topics, so they are
        // hidden on each bind.
        view.findViewById(R.id.device_icon).setVisibility(View.GONE);
        view.findViewById(R.id.device_item_id).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.device_arrow)).setImageResource(R.drawable.common_body_next_n);
        ((TextView) view.findViewById(R.id.device_item_desc)).setText(data.get(position).getTitleId());
        return view;
    }
}
