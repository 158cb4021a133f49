/*
 * Renders each PushItem category as a list row showing its name, with a one-line summary of its
 * selected children joined by two spaces. It reads the list it was given on each bind, so changes
 * to that list show after notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.mm.android.pad.messagecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.push.PushItem;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;

public class PushSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<PushItem> devices;

    public PushSelectAdapter(Context context, ArrayList<PushItem> devices) {
        inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public PushItem getDevice(int i) {
        return devices.get(i);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        return getDevice(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only when there is no recycled view;
        // otherwise the cached holder is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.device_item_pad, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.device_icon);
            holder.desc = (TextView) view.findViewById(R.id.device_item_desc);
            holder.state = (TextView) view.findViewById(R.id.device_state);
            holder.arrow = (ImageView) view.findViewById(R.id.device_arrow);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PushItem device = devices.get(i);
        // Every field is reset on each bind because a recycled view still holds the previous row's
        // state. Clearing the state text makes a row with no selection show blank.
        holder.icon.setVisibility(View.GONE);
        holder.state.setVisibility(View.VISIBLE);
        holder.state.setText("");
        holder.arrow.setVisibility(View.VISIBLE);
        holder.arrow.setImageResource(R.drawable.devicemanager_arrow_select);
        holder.desc.setText(device.getName());
        ArrayList<String> selectedNames = new ArrayList<>();
        // Selected alarm box children are labeled with a fixed literal plus their 1-based index
        // instead of the child's name, for example index 0 gives literal + "1".
        if ("AlarmBoxAlarm".equals(device.getType())) {
            for (PushItem alarmBox : device.getChildren()) {
                if (alarmBox.isSelected()) {
                    selectedNames.add("报警盒子" + (alarmBox.getIndex() + 1));
                }
            }

        } else {
            for (PushItem channel : device.getChildren()) {
                if (channel.isSelected()) {
                    selectedNames.add(channel.getName());
                }
            }
        }
        // Joins the names with a two-space separator and no trailing separator, so ["A","B","C"]
        // becomes "A  B  C".
        if(selectedNames.size()>0){
            StringBuffer sb = new StringBuffer();
            for (int index = 0; index < selectedNames.size(); index++) {
                sb.append(selectedNames.get(index));
                if (index == selectedNames.size() - 1) {
                    break;
                }
                sb.append("  ");
            }
            holder.state.setText(sb.toString());
        }
        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView desc;
        TextView state;
        ImageView arrow;
    }

}
