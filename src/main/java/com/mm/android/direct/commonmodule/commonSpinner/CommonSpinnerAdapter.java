/*
 * Binds a shared list of SpinnerItem to picker rows, reading each item's title and flags at bind
 * time, so edits to the items show once the list view rebinds.
 */
package com.mm.android.direct.commonmodule.commonSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.List;

/** Rows of the common picker: a title and a check mark; multi-select rows show a box in either state, disabled rows are dimmed. */
public class CommonSpinnerAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; only getCount tolerates null.
     */
    private final List<SpinnerItem> items;
    private final boolean multiSelect;
    private final LayoutInflater inflater;

    public CommonSpinnerAdapter(List<SpinnerItem> items, boolean multiSelect, Context context) {
        this.items = items;
        this.multiSelect = multiSelect;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // False makes the list view treat the row as not clickable; getView also dims it.
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the last bound state, so the title, icon, visibility and alpha are
        // all reset on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_spinner_item, parent, false);
        }
        SpinnerItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.spinner_item_title)).setText(item.title);
        ImageView check = (ImageView) convertView.findViewById(R.id.spinner_item_check);
        check.setImageResource(item.selected ? R.drawable.mobile_common_check_h : R.drawable.mobile_common_check_n);
        // Single-select: only the chosen row shows a check. Multi-select: every row shows its box,
        // checked or not.
        check.setVisibility(multiSelect || item.selected ? View.VISIBLE : View.INVISIBLE);
        convertView.setAlpha(item.enabled ? 1f : 0.5f);
        return convertView;
    }
}
