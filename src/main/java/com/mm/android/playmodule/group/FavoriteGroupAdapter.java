/*
 * Adapter for a list of FavoriteGroup. getCount and getItem read the group list directly. getView
 * fills each row's name and count views from the group at that position. setGroups swaps in a new
 * list and refreshes the list view. A null list, whether passed in or set later, is held as an
 * empty list, so the adapter shows no rows instead of failing.
 */
package com.mm.android.playmodule.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.playmodule.R;
import com.mm.data.FavoriteGroup;

import java.util.ArrayList;
import java.util.List;

/** Rows of the live view's favorite popup: one row per group, showing its name and channel count. */
public class FavoriteGroupAdapter extends BaseAdapter {
    /** Whoever shows the list; the rows themselves are picked through the list's item clicks. */
    public interface GroupSelectListener {
    }

    private final Context context;
    private final int layoutId;
    private List<FavoriteGroup> groups;
    private GroupSelectListener listener;

    /** layoutId 0 takes the popup's own row layout. */
    public FavoriteGroupAdapter(Context context, List<FavoriteGroup> groups, int layoutId) {
        this.context = context;
        // Taking null as an empty list keeps getCount at 0 rather than throwing.
        this.groups = groups == null ? new ArrayList<FavoriteGroup>() : groups;
        this.layoutId = layoutId == 0 ? R.layout.play_preview_favorite_item : layoutId;
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<FavoriteGroup> groups) {
        this.groups = groups == null ? new ArrayList<FavoriteGroup>() : groups;
        // Without this call, the list view would keep drawing rows from the old groups.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public FavoriteGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the group's own id, so an item click reports which group was tapped
        // whatever its position.
        return groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; either layout must hold both the favorite_group_name
        // and favorite_group_count text views.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        FavoriteGroup group = groups.get(position);
        ((TextView) row.findViewById(R.id.favorite_group_name)).setText(group.getName());
        ((TextView) row.findViewById(R.id.favorite_group_count)).setText(String.valueOf(group.getChannelMap().size()));
        return row;
    }
}
