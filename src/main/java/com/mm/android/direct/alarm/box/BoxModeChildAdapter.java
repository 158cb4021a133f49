package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.AlarmItem;

import java.util.ArrayList;

/**
 * The parts of an alarm box in one scene: each row is a part with a check for whether the scene
 * arms it. A tap sets or clears the scene in the part's mode.
 */
public class BoxModeChildAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<AlarmItem> parts = new ArrayList<AlarmItem>();
    private SceneMode mode = SceneMode.HOME;

    public BoxModeChildAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /** Shows the parts (none for null) in the scene. */
    public void setParts(ArrayList<AlarmItem> parts, SceneMode mode) {
        this.parts = parts == null ? new ArrayList<AlarmItem>() : parts;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** The parts shown, with their modes as edited here. */
    public ArrayList<AlarmItem> getParts() {
        return parts;
    }

    @Override
    public int getCount() {
        return parts.size();
    }

    @Override
    public AlarmItem getItem(int position) {
        return parts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.alarmbox_mode_child_item, parent, false);
        final AlarmItem part = parts.get(position);
        ((TextView) view.findViewById(R.id.alarmbox_mode_child_name)).setText(part.getName());
        final CheckBox check = (CheckBox) view.findViewById(R.id.alarmbox_mode_child_check);
        check.setChecked(AlarmBoxManager.isInMode(mode, part.getMode()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                part.setMode(part.getMode() ^ mode.bit);
                check.setChecked(AlarmBoxManager.isInMode(mode, part.getMode()));
            }
        });
        return view;
    }
}
