/*
 * Shows time zone items as rows reading "(offset)city" and marks one row with a check;
 * setSelectedPosition moves the mark and getSelectedCity returns that row's item.
 */
package com.mm.android.direct.cloud.devicemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.cloud.model.CloudTimeZone;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.List;

/** The time zone list, each row "(offset)city", with the chosen one marked. */
public class TimeZoneAdapter extends BaseAdapter {
    private final Context context;
    private final List<CloudTimeZone.Item> zones;
    /**
     * Defaults to 0, so the first row is marked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public TimeZoneAdapter(Context context, List<CloudTimeZone.Item> zones) {
        this.context = context;
        this.zones = zones;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public CloudTimeZone.Item getSelectedCity() {
        // Gives null for a position outside the list, for example -1 or zones.size().
        return selectedPosition >= 0 && selectedPosition < zones.size() ? zones.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only when none is.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.cloud4_time_zone_item, parent, false);
        CloudTimeZone.Item zone = zones.get(position);
        ((TextView) view.findViewById(R.id.time_zone_item_name)).setText("(" + zone.getTimeZone() + ")" + zone.getCityName());
        // Sets the check both ways because a recycled row may still show it from another position;
        // INVISIBLE keeps its space in every row.
        view.findViewById(R.id.time_zone_item_check).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
