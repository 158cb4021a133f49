/*
 * Backs a checkable list of device and channel rows. convert binds each row, and tapping a row's
 * check icon calls updateSelection, which ticks or unticks that row in selectedItems; for a group
 * it also ticks or unticks the group's type-0 children. Nodes added during this session are also
 * kept in changedItems. Their count plus the size of the favorite group's channel map is capped at
 * 256, and a toast shows when the cap blocks a change. Child lookups use allItems, the list given
 * to the constructor, while getData() holds the rows currently bound to the list.
 */
package com.mm.android.pad.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.data.FavoriteGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceSelectAdapter extends CommonAdapter<DeviceNode>{
    /**
     * Drawable ids for the row's leading box: expanded group, collapsed group and channel.
     */
    private int iconDown;
    private int iconNext;
    private int iconChannel;
    /**
     * Drawables for the trailing check icon: checkedIcon marks type-1 rows and partialIcon marks
     * selected rows, and the constructor sets both to the same drawable.
     */
    private int checkedIcon;
    private int partialIcon;
    private int uncheckedIcon ;
    protected Context context;
    /**
     * Rows currently ticked, groups and channels alike; getSelectedItems hands this list to the
     * caller, and convert reads it to pick the check icon.
     */
    private ArrayList<DeviceNode> selectedItems;
    /**
     * Child lookups in updateSelection and isGroupComplete scan this list, not the displayed rows.
     */
    private List<DeviceNode> allItems;
    /**
     * Its getChannelMap() size counts toward the 256 cap.
     */
    private FavoriteGroup groupManager;
    /**
     * Nodes added since the adapter was created, removed again on deselect; its size plus the
     * channel map size is what the cap is checked against.
     */
    private ArrayList<DeviceNode> changedItems;
    public DeviceSelectAdapter(Context context, int layoutId, List<DeviceNode> items, FavoriteGroup favoriteGroup)
    {
        super(context, layoutId);
        this.iconDown = R.drawable.hd_common_body_down_n;
        this.iconNext = R.drawable.hd_common_body_next_n;
        this.iconChannel = R.drawable.hd_common_list_channel_n;
        this.checkedIcon = R.drawable.hd_common_body_check_h;
        this.partialIcon = R.drawable.hd_common_body_check_h;
        this.uncheckedIcon = R.drawable.hd_common_body_check_n;

        this.selectedItems = new ArrayList();
        this.allItems = new ArrayList();
        this.changedItems = new ArrayList();
        this.context = context;
        // Replaces the empty list made above with the caller's own list reference, so later
        // changes to that list are seen here.
        this.allItems = items;
        this.groupManager = favoriteGroup;
    }

    /**
     * Searches the displayed rows for the given id and returns null when no displayed row has it,
     * so updateSelection treats a channel whose parent row is not in the data as parentless.
     */
    private DeviceNode findItemById(int id)
    {
        Iterator iterator = getData().iterator();
        DeviceNode node;
        do
        {
            if (!iterator.hasNext()) return null;
            node = (DeviceNode)iterator.next();
        }while (node.getId() != id);
        return node;
    }

    /**
     * Applies a tick or untick from convert's click listener, then refreshes the list. Selecting a
     * group ticks each unselected type-0 child found in allItems; selecting a channel also ticks
     * its parent once isGroupComplete reports the group full. Unselecting a group unticks its
     * type-0 children, and unselecting a channel unticks its parent.
     */
    private void updateSelection(boolean select, DeviceNode node)
    {
        boolean isGroup = node.isGroup();
        ArrayList<DeviceNode> addedNodes = new ArrayList<>();
        if (isGroup)
        {
            if (select){
                Iterator iterator = this.allItems.iterator();
                while (iterator.hasNext())
                {
                    DeviceNode child = (DeviceNode)iterator.next();
                    if ((node.getId() != child.getParentId()) || (child.getType() != 0) || (this.selectedItems.contains(child))) {
                        continue;
                    }
                    addedNodes.add(child);
                }
                // Cap check before anything is added: with 200 channels in the map, 50 changed and
                // 10 new children, 260 > 256, so the toast shows and nothing changes.
                if (addedNodes.size() + this.groupManager.getChannelMap().size() + this.changedItems.size() > 256)
                {
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
                this.selectedItems.addAll(addedNodes);
                this.changedItems.addAll(addedNodes);
            }
            else{
                Iterator<DeviceNode> iterator = this.allItems.iterator();
                while (iterator.hasNext())
                {
                    DeviceNode child = iterator.next();
                    // Every type-0 child is removed whatever its state; remove on an absent
                    // element leaves the lists unchanged.
                    if ((node.getId() == child.getParentId()) && (child.getType() == 0))
                    {
                        this.selectedItems.remove(child);
                        this.changedItems.remove(child);
                    }
                }
            }
        }
        else{
            // The parent is looked up among the displayed rows; if it is absent, the parent-tick
            // logic is skipped, but the channel itself is still handled below.
            DeviceNode parent = findItemById(node.getParentId());
            if (parent!=null){
                if (select)
                {
                    this.selectedItems.add(node);
                    // When this channel completes its parent, the parent is ticked too. It is kept
                    // in addedNodes so the cap check below can undo it.
                    if ((isGroupComplete(parent)) && (!this.selectedItems.contains(parent)))
                    {
                        addedNodes.add(parent);
                        this.selectedItems.addAll(addedNodes);
                    }
                }else{
                    // Unticking any channel unticks its parent, because the group can no longer be
                    // complete.
                    this.selectedItems.remove(parent);
                    this.changedItems.remove(parent);
                }
            }
        }
        if (select)
        {
            if (isGroup)
            {
                // Group check after the children were added: the group is accepted while
                // changedItems plus the map is at most 256.
                if (this.changedItems.size() + this.groupManager.getChannelMap().size() > 256)
                {
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else{
                // The channel check uses >= because the channel is not yet in changedItems. With
                // 250 in the map and 6 changed, 256 >= 256, so the channel and any parent ticked
                // above are unticked again and the toast shows.
                if (this.changedItems.size() + this.groupManager.getChannelMap().size() >= 256){
                    this.selectedItems.remove(node);
                    this.selectedItems.removeAll(addedNodes);
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A group, or a channel with no displayed parent, reaches here without yet being in
            // selectedItems.
            if (!this.selectedItems.contains(node))
                this.selectedItems.add(node);

            // Only channels are added to changedItems here; a group row does not count toward the
            // cap itself.
            if (!isGroup)
                this.changedItems.add(node);
        }

        else{
            this.selectedItems.remove(node);
            this.changedItems.remove(node);
        }
        // Redraw so convert gives every affected row its new tag and icon.
        notifyDataSetChanged();
    }


    /**
     * Decides whether a group counts as fully ticked from its non-group children in allItems. i
     * counts ticked children, j counts children whose index is -1, and k flags any child whose
     * index is not -1. The group is complete when i >= j, or i >= j + 1 when k is set. For
     * example, three children with index -1 need all three ticked, and two with index -1 plus one
     * other also need three.
     */
    private boolean isGroupComplete(DeviceNode group)
    {
        boolean bool1 = true;
        int i = 0;
        int j = 0;
        int k = 0;
        Iterator iterator = this.allItems.iterator();
        while (true){
            if (!iterator.hasNext()){
                if (k != 0) {
                    if (i < j + 1)
                        bool1 = false;
                } else if (i < j) {
                    bool1 = false;
                }
                return bool1;
            }
            DeviceNode child = (DeviceNode)iterator.next();
            if ((child.getParentId() != group.getId()) || (child.isGroup()))
                continue;
            if (this.selectedItems.contains(child))
                ++i;
            if (child.index!=-1)
                k = 1;
            else
                j++;
        }
    }

    /**
     * Returns the live field, so the caller sees later ticks.
     */
    public List<DeviceNode> getSelectedItems(){
        return this.selectedItems;
    }

    /**
     * Binds one row: sets the leading box and icon by node kind, applies header styling, then sets
     * the check icon and its tag, which the click listener reads to choose select, deselect or
     * nothing.
     */
    @Override
    public void convert(CommonViewHolder holder, DeviceNode item, int position, ViewGroup parent){

        ImageView boxIV = (ImageView)holder.getView(R.id.device_magin);
        ImageView iconIV = (ImageView)holder.getView(R.id.device_icon);
        TextView deviceNameTV = (TextView)holder.getView(R.id.device_item_desc);
        ImageView arrowIV = (ImageView)holder.getView(R.id.device_arrow);
        View rootView = holder.getView(R.id.root);
        holder.getView(R.id.line);
        boxIV.setVisibility(View.VISIBLE);
        // Declared final so the listener built below acts on this position's node; each bind
        // installs a fresh listener on the recycled view.
        final DeviceNode device =  (DeviceNode)getItem(position);
        if (!device.isChannel()){
            if (device.isExpanded())
                boxIV.setBackgroundResource(this.iconDown);
            else
                boxIV.setBackgroundResource(this.iconNext);
            // Non-channel rows whose parent id is -5 get the account icon; other non-channel rows
            // hide it.
            if (device.getParentId() == -5)
            {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setBackgroundResource(R.drawable.common_body_list_account_n);
            }
            else{
                iconIV.setVisibility(View.GONE);
            }
        }
        else{
            boxIV.setBackgroundResource(this.iconChannel);
            iconIV.setVisibility(View.GONE);
        }
        deviceNameTV.setText(device.getName());
        int h = this.context.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
        // As a colour int, -1 is opaque white; header rows also use half the left padding.
        if (device.getId() == -4){            // header row without check box
            boxIV.setVisibility(View.GONE);
            deviceNameTV.setTextColor(-1);
            deviceNameTV.setTextSize(14.0F);
            deviceNameTV.setPadding(h / 2, 0, 0, 0);
            arrowIV.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.drawable.cameralist_list_transparent_selector);
            holder.getConvertView().setPadding(0, 0, 0, 0);
        }else{
            // Normal rows undo the header's padding, text size, arrow visibility and background,
            // since row views are reused across positions.
            deviceNameTV.setPadding(0,0,0,0);
            deviceNameTV.setTextSize(18.0F);
            arrowIV.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.pad_level3_screen_bg);
        }
        if(device.getType()==1){                // shown checked, cannot be toggled
            arrowIV.setBackgroundResource(this.checkedIcon);
            arrowIV.setTag(Integer.valueOf(1));
        }else if(this.selectedItems.contains(device)){ // checked
            arrowIV.setBackgroundResource(this.partialIcon);
            arrowIV.setTag(Integer.valueOf(2));
        }else{
            arrowIV.setBackgroundResource(this.uncheckedIcon);  // unchecked
            arrowIV.setTag(Integer.valueOf(3));
        }
        // Tag 3 selects, tag 2 falls out of the switch into the deselect call, and tag 1 hits
        // default and does nothing.
        arrowIV.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                switch (((Integer)view.getTag()).intValue())
                {
                    default:
                        return;
                    case 3:
                        DeviceSelectAdapter.this.updateSelection(true, device);
                        return;
                    case 2:
                }
                DeviceSelectAdapter.this.updateSelection(false, device);
            }
        });
    }
}
