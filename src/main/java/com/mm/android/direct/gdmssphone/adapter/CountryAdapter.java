/*
 * Feeds a ListView from a list of maps with "name" and "value" keys. setData swaps in the list
 * (null becomes empty) and refreshes. setSelectedName only stores the name, so the check mark
 * moves at the next redraw. getView reuses a recycled row when given one and sets text, typeface,
 * background and check visibility every time, so nothing from an earlier row carries over.
 */
package com.mm.android.direct.gdmssphone.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of the country list: letter headers (value "title") in bold on grey, countries plain, the
 * chosen one checked.
 */
public class CountryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutId;
    private List<Map<String, String>> data = new ArrayList<>();
    private String selectedName = "";

    public CountryAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data == null ? new ArrayList<Map<String, String>>() : data;
        notifyDataSetChanged();
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName == null ? "" : selectedName;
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
        // The id is just the position, so ids do not follow rows across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        Map<String, String> row = data.get(position);
        boolean header = "title".equals(row.get("value"));
        TextView name = (TextView) view.findViewById(R.id.set_country_name);
        name.setText(row.get("name"));
        name.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundResource(header ? R.color.colour_all_background_n : R.color.set_row_bg);
        // Headers never show the check, even when a header letter equals selectedName. Countries
        // match by display name, not by code.
        boolean chosen = !header && selectedName.equals(row.get("name"));
        // INVISIBLE rather than GONE keeps the check's space, so checked and unchecked rows line
        // up.
        view.findViewById(R.id.set_country_check).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
