package com.mm.android.direct.gdmssphone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.model.MenuItem;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.List;

/**
 * The rows of the left menu: icon and title, the highlighted row with its selected icon, and a
 * drag indicator that shows while a row is dragged. The list is the presenter's own, so a drag
 * that reorders it there reorders the rows here.
 */
public class MenuListSwipeRecyclerAdapter extends RecyclerView.Adapter<MenuListSwipeRecyclerAdapter.ViewHolder> {
    private List<MenuItem> data;
    private final LayoutInflater inflater;
    /** The page id of the highlighted row; -1 none. */
    private int selectedId = -1;

    public MenuListSwipeRecyclerAdapter(List<MenuItem> data, Context context) {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MenuItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The position of the highlighted row; it follows the row when the rows are reordered or reloaded. */
    public int getSelectedIndex() {
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i).getId() == selectedId) {
                return i;
            }
        }
        return -1;
    }

    /** Highlights the row at position; -1 (or any position off the list) highlights none. */
    public void setSelectedIndex(int selectedIndex) {
        selectedId = data != null && selectedIndex >= 0 && selectedIndex < data.size() ? data.get(selectedIndex).getId() : -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.menu_list_item_pad, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MenuItem item = data.get(position);
        boolean selected = item.getId() == selectedId;
        holder.title.setText(item.title);
        holder.icon.setImageResource(selected && item.selectedImageRes != 0 ? item.selectedImageRes : item.imageRes);
        holder.itemView.setBackgroundResource(selected ? R.color.menu_item_selected_bg : 0);
        holder.itemView.setSelected(selected);
        holder.dragIndicator.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final View dragIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.menu_item_icon);
            title = (TextView) itemView.findViewById(R.id.menu_item_title);
            dragIndicator = itemView.findViewById(R.id.menu_item_drag);
        }
    }
}
