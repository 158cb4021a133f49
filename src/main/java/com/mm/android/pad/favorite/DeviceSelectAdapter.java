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

/**
 * Tree rows with check marks for picking favorite channels. selectedItems holds every ticked row,
 * groups included. changedItems holds channels ticked in this session. Together with the group's
 * existing channels, these may not exceed 256.
 */
public class DeviceSelectAdapter extends CommonAdapter<DeviceNode>{
    private int iconDown;
    private int iconNext;
    private int iconChannel;
    private int checkedIcon;
    private int partialIcon;
    private int uncheckedIcon ;
    protected Context context;
    private ArrayList<DeviceNode> selectedItems;
    private List<DeviceNode> allItems;
    private FavoriteGroup groupManager;
    private ArrayList<DeviceNode> changedItems;
    public DeviceSelectAdapter(Context paramContext, int paramInt, List<DeviceNode> paramList, FavoriteGroup paramFavoriteGroup)
    {
        super(paramContext, paramInt);
        this.iconDown = R.drawable.hd_common_body_down_n;
        this.iconNext = R.drawable.hd_common_body_next_n;
        this.iconChannel = R.drawable.hd_common_list_channel_n;
        this.checkedIcon = R.drawable.hd_common_body_check_h;
        // Partial and checked rows use the same drawable, so they look identical.
        this.partialIcon = R.drawable.hd_common_body_check_h;
        this.uncheckedIcon = R.drawable.hd_common_body_check_n;

        this.selectedItems = new ArrayList();
        this.allItems = new ArrayList();
        this.changedItems = new ArrayList();
        this.context = paramContext;
        this.allItems = paramList;
        this.groupManager = paramFavoriteGroup;
    }

    /**
     * Searches only the rows currently displayed, not allItems, so it returns null for a parent
     * that is not in the shown data.
     */
    private DeviceNode findItemById(int paramInt)
    {
        Iterator localIterator = getData().iterator();
        DeviceNode localDeviceNode;
        do
        {
            if (!localIterator.hasNext()) return null;
            localDeviceNode = (DeviceNode)localIterator.next();
        }while (localDeviceNode.getId() != paramInt);
        return localDeviceNode;
    }

    /**
     * Ticks or unticks a group or a channel and keeps the parent group's own tick in step.
     */
    private void updateSelection(boolean paramBoolean, DeviceNode paramDeviceNode)
    {
        boolean bool = paramDeviceNode.isGroup();
        ArrayList<DeviceNode> localArrayList = new ArrayList<>();
        if (bool)
        {
            if (paramBoolean){
                Iterator localIterator2 = this.allItems.iterator();
                while (localIterator2.hasNext())
                {
                    DeviceNode localDeviceNode3 = (DeviceNode)localIterator2.next();
                    if ((paramDeviceNode.getId() != localDeviceNode3.getParentId()) || (localDeviceNode3.getType() != 0) || (this.selectedItems.contains(localDeviceNode3))) {
                        continue;
                    }
                    localArrayList.add(localDeviceNode3);
                }
                // The check runs before anything is added, so a refused group changes nothing. For
                // example, 20 new + 200 existing + 40 changed = 260, which is refused.
                if (localArrayList.size() + this.groupManager.getChannelMap().size() + this.changedItems.size() > 256)
                {
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only children of type 0 that are not yet selected are added; the group row
                // itself is added later to selectedItems only, so it never counts toward the cap.
                this.selectedItems.addAll(localArrayList);
                this.changedItems.addAll(localArrayList);
            }
            else{
                Iterator<DeviceNode> localIterator1 = this.allItems.iterator();
                while (localIterator1.hasNext())
                {
                    DeviceNode localDeviceNode1 = localIterator1.next();
                    if ((paramDeviceNode.getId() == localDeviceNode1.getParentId()) && (localDeviceNode1.getType() == 0))
                    {
                        this.selectedItems.remove(localDeviceNode1);
                        this.changedItems.remove(localDeviceNode1);
                    }
                }
            }
        }
        else{
            DeviceNode localDeviceNode2 = findItemById(paramDeviceNode.getParentId());
            if (localDeviceNode2!=null){
                if (paramBoolean)
                {
                    this.selectedItems.add(paramDeviceNode);
                    // When this channel completes its parent, the parent is ticked too. It is kept
                    // in localArrayList so the cap check below can undo it.
                    if ((isGroupComplete(localDeviceNode2)) && (!this.selectedItems.contains(localDeviceNode2)))
                    {
                        localArrayList.add(localDeviceNode2);
                        this.selectedItems.addAll(localArrayList);
                    }
                }else{
                    // Unticking a channel always unticks its parent group, since the group is no
                    // longer complete.
                    this.selectedItems.remove(localDeviceNode2);
                    this.changedItems.remove(localDeviceNode2);
                }
            }
        }
        if (paramBoolean)
        {
            if (bool)
            {
                if (this.changedItems.size() + this.groupManager.getChannelMap().size() > 256)
                {
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else{
                // Uses >= because this channel is not in changedItems yet. For example, 200
                // existing + 56 changed = 256, so the 257th channel is refused and the tick is
                // rolled back.
                if (this.changedItems.size() + this.groupManager.getChannelMap().size() >= 256){
                    this.selectedItems.remove(paramDeviceNode);
                    this.selectedItems.removeAll(localArrayList);
                    Toast.makeText(this.context, this.context.getString(R.string.fav_save_max_camera), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The channel path may already have added the node, so this guards against duplicates.
            if (!this.selectedItems.contains(paramDeviceNode))
                this.selectedItems.add(paramDeviceNode);

            if (!bool)
                this.changedItems.add(paramDeviceNode);
        }

        else{
            this.selectedItems.remove(paramDeviceNode);
            this.changedItems.remove(paramDeviceNode);
        }
        notifyDataSetChanged();
    }


    /**
     * Counts direct non-group children: i is how many are selected, j is how many have index -1,
     * and k marks whether any have an index set. All indexed children together require only one
     * extra tick. For example, 2 unindexed + 3 indexed children need at least 3 selected. A group
     * with no such children counts as complete.
     */
    private boolean isGroupComplete(DeviceNode paramDeviceNode)
    {
        boolean bool1 = true;
        int i = 0;
        int j = 0;
        int k = 0;
        Iterator localIterator = this.allItems.iterator();
        while (true){
            if (!localIterator.hasNext()){
                if (k != 0) {
                    if (i < j + 1)
                        bool1 = false;
                } else if (i < j) {
                    bool1 = false;
                }
                return bool1;
            }
            DeviceNode localDeviceNode = (DeviceNode)localIterator.next();
            if ((localDeviceNode.getParentId() != paramDeviceNode.getId()) || (localDeviceNode.isGroup()))
                continue;
            if (this.selectedItems.contains(localDeviceNode))
                ++i;
            if (localDeviceNode.index!=-1)
                k = 1;
            else
                j++;
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect the adapter's state.
     */
    public List<DeviceNode> getSelectedItems(){
        return this.selectedItems;
    }

    @Override
    public void convert(CommonViewHolder holder, DeviceNode paramDeviceNode, int paramInt, ViewGroup paramViewGroup){

        ImageView boxIV = (ImageView)holder.getView(R.id.device_magin);
        ImageView iconIV = (ImageView)holder.getView(R.id.device_icon);
        TextView deviceNameTV = (TextView)holder.getView(R.id.device_item_desc);
        ImageView arrowIV = (ImageView)holder.getView(R.id.device_arrow);
        View rootView = holder.getView(R.id.root);
        holder.getView(R.id.line);
        boxIV.setVisibility(View.VISIBLE);
        final DeviceNode device =  (DeviceNode)getItem(paramInt);
        if (!device.isChannel()){
            if (device.isExpanded())
                boxIV.setBackgroundResource(this.iconDown);
            else
                boxIV.setBackgroundResource(this.iconNext);
            // Only non-channel rows with parent id -5 show the account icon.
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
        if (device.getId() == -4){            // header row without check box
            boxIV.setVisibility(View.GONE);
            // -1 is opaque white as an ARGB int.
            deviceNameTV.setTextColor(-1);
            deviceNameTV.setTextSize(14.0F);
            deviceNameTV.setPadding(h / 2, 0, 0, 0);
            arrowIV.setVisibility(View.GONE);
            rootView.setBackgroundResource(R.drawable.cameralist_list_transparent_selector);
            holder.getConvertView().setPadding(0, 0, 0, 0);
        }else{
            deviceNameTV.setPadding(0,0,0,0);
            deviceNameTV.setTextSize(18.0F);
            arrowIV.setVisibility(View.VISIBLE);
            rootView.setBackgroundResource(R.color.pad_level3_screen_bg);
        }
        // Tag 1 marks a fixed checked row, 2 a selected row and 3 an unselected row. The click
        // handler below reads this tag.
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
        arrowIV.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                // Tag 3 selects. Tag 2 has no body, so it falls out of the switch to the deselect
                // call. Tag 1 hits default and does nothing.
                switch (((Integer)paramAnonymousView.getTag()).intValue())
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
