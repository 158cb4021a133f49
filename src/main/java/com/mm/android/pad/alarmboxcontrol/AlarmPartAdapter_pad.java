/*
 * Shows an alarm box's parts as grid or list cells in a RecyclerView. It keeps its own copy of the
 * part list plus one selected part. setParts replaces the copy. bindPart turns each part's type
 * code and its online, enabled and low-power flags into an icon, a status text and colour, tag
 * images, name dimming and a highlight. Tapping a cell reports the part to the listener, stores it
 * as the selection and redraws every cell. The view mode is read only when holders are created, so
 * setViewMode should come before the list is shown.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.AlarmItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmPartAdapter_pad extends RecyclerView.Adapter {
    private Context context;
    private OnPartSelectListener itemListener;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setParts copies entries into it, so later changes to the caller's list
     * do not reach the display until setParts is called again.
     */
    private List<AlarmItem> parts = new ArrayList<>();
    private Resources resources;
    /**
     * Matched against parts by getId() with equals, so a different AlarmItem instance carrying the
     * same id is still highlighted.
     */
    private AlarmItem selectedPart;
    /**
     * 0 selects the grid cell layout; any other value selects the list cell layout.
     */
    private int viewMode = 0;

    /**
     * Any of these views may be null when the inflated layout lacks that id. bindPart checks each
     * before use, and background is touched only when stateTag1 exists.
     */
    class PartViewHolder extends RecyclerView.ViewHolder {
        View background;
        TextView defendText;
        TextView locationText;
        ImageView stateImage;
        ImageView stateTag;
        ImageView stateTag1;

        public PartViewHolder(View view) {
            super(view);
            this.stateImage = (ImageView) view.findViewById(R.id.state_img);
            this.locationText = (TextView) view.findViewById(R.id.location_text);
            this.defendText = (TextView) view.findViewById(R.id.defend_text);
            this.stateTag = (ImageView) view.findViewById(R.id.state_tagimg);
            this.stateTag1 = (ImageView) view.findViewById(R.id.state_tagimg1);
            this.background = view.findViewById(R.id.alarm_gridview_item_background);
        }
    }

    public interface OnPartSelectListener {
        void onPartSelected(AlarmItem alarmItem);
    }

    public AlarmPartAdapter_pad(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    /**
     * The view type argument is ignored. Holders already created keep the layout they were
     * inflated with, because viewMode is read only here.
     */
    public PartViewHolder createPartViewHolder(ViewGroup viewGroup, int i) {
        return new PartViewHolder(this.viewMode == 0 ? this.inflater.inflate(R.layout.alarm_gridview_item_pad, viewGroup, false) : this.inflater.inflate(R.layout.alarm_listview_item, viewGroup, false));
    }

    /**
     * Triggers no redraw, so holders that already exist are not re-inflated.
     */
    public void setViewMode(int i) {
        this.viewMode = i;
    }

    /**
     * Passing null clears the highlight. Every cell is rebound, not just the old and new
     * selection.
     */
    public void setSelectedPart(AlarmItem alarmItem) {
        this.selectedPart = alarmItem;
        notifyDataSetChanged();
    }

    public void bindPart(PartViewHolder partViewHolder, int i) {
        boolean unselected = false;
        AlarmItem alarmItem = this.parts.get(i);
        // Types 5, 3, 13, 7, 9 and 11 mark the icon selected when the part is online alone. Type 8
        // and every other type also require isEnabled(). Unlisted types fall through to the pir
        // icon. Example: a type 4 part that is online but disabled shows the door icon unselected.
        if (partViewHolder.stateImage != null) {
            if (alarmItem.getType() == 5) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_siren);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 3) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_control);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 13) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_wireless_repeater);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 7) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_panicbtn_selector);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 8) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_smartlock);
                if (alarmItem.isOnline() && alarmItem.isEnabled()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 9) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_zone);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else if (alarmItem.getType() == 11) {
                partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_flood_detector);
                if (alarmItem.isOnline()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            } else {
                if (alarmItem.getType() == 4) {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_door);
                } else if (alarmItem.getType() == 6) {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_infra_red);
                } else if (alarmItem.getType() == 10) {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_smoke_detector);
                } else if (alarmItem.getType() == 12) {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_triple_tech_pir_detector);
                } else if (alarmItem.getType() == 14) {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_mobile_sensor);
                } else {
                    partViewHolder.stateImage.setImageResource(R.drawable.alarm_body_pir);
                }
                if (alarmItem.isOnline() && alarmItem.isEnabled()) {
                    partViewHolder.stateImage.setSelected(true);
                } else {
                    partViewHolder.stateImage.setSelected(false);
                }
            }
        }
        if (partViewHolder.locationText != null) {
            partViewHolder.locationText.setText(alarmItem.getName());
        }
        // Only types 5, 3, 7 and 11 judge online/offline by isOnline() alone; all others need
        // online and enabled. So a type 9 part that is online but disabled has a selected icon yet
        // reads offline in the defend colour.
        if (partViewHolder.defendText != null) {
            if (alarmItem.getType() == 5) {
                if (alarmItem.isOnline()) {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_online));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.country_select_recommend));
                } else {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_offline));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.alarmbox_defend_text_color));
                }
            } else if (alarmItem.getType() == 3) {
                if (alarmItem.isOnline()) {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_online));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.country_select_recommend));
                } else {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_offline));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.alarmbox_defend_text_color));
                }
            } else if (alarmItem.getType() == 7) {
                if (alarmItem.isOnline()) {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_online));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.country_select_recommend));
                } else {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_offline));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.alarmbox_defend_text_color));
                }
            } else if (alarmItem.getType() == 11) {
                if (alarmItem.isOnline()) {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_online));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.country_select_recommend));
                } else {
                    partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_offline));
                    partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.alarmbox_defend_text_color));
                }
            } else if (!alarmItem.isOnline() || !alarmItem.isEnabled()) {
                partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_offline));
                partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.alarmbox_defend_text_color));
            } else {
                partViewHolder.defendText.setText(this.resources.getString(R.string.part_state_online));
                partViewHolder.defendText.setTextColor(this.context.getResources().getColor(R.color.country_select_recommend));
            }
        }
        // INVISIBLE keeps the tag's space in the cell. An online part shows the low-power tag only
        // when isLowPower(). An offline part shows the offline tag, except type 9, whose tag is
        // hidden.
        if (partViewHolder.stateTag != null) {
            if (alarmItem.isOnline()) {
                if (alarmItem.isLowPower()) {
                    partViewHolder.stateTag.setImageResource(R.drawable.alarmlist_body_lowpower);
                    partViewHolder.stateTag.setVisibility(View.VISIBLE);
                } else {
                    partViewHolder.stateTag.setVisibility(View.INVISIBLE);
                }
            } else if (alarmItem.getType() == 9) {
                partViewHolder.stateTag.setVisibility(View.INVISIBLE);
            } else {
                partViewHolder.stateTag.setImageResource(R.drawable.alarmlist_body_offline);
                partViewHolder.stateTag.setVisibility(View.VISIBLE);
            }
        }
        // Same tag rules as stateTag, but GONE frees the space. This branch also dims the name to
        // 0.3 alpha when the part is offline or, if online, disabled.
        if (partViewHolder.stateTag1 != null) {
            if (alarmItem.isOnline()) {
                if (alarmItem.isLowPower()) {
                    partViewHolder.stateTag1.setImageResource(R.drawable.alarmlist_body_lowpower);
                    partViewHolder.stateTag1.setVisibility(View.VISIBLE);
                } else {
                    partViewHolder.stateTag1.setVisibility(View.GONE);
                }
                if (partViewHolder.locationText != null) {
                    if (alarmItem.isEnabled()) {
                        partViewHolder.locationText.setAlpha(1.0f);
                    } else {
                        partViewHolder.locationText.setAlpha(0.3f);
                    }
                }
            } else {
                if (alarmItem.getType() == 9) {
                    partViewHolder.stateTag1.setVisibility(View.GONE);
                } else {
                    partViewHolder.stateTag1.setImageResource(R.drawable.alarmlist_body_offline);
                    partViewHolder.stateTag1.setVisibility(View.VISIBLE);
                }
                if (partViewHolder.locationText != null) {
                    partViewHolder.locationText.setAlpha(0.3f);
                }
            }
            // Highlight the item that matches the currently selected part
            if (this.selectedPart == null || !alarmItem.getId().equals(this.selectedPart.getId())) {
                unselected = true;
            }
            // Unselected cells get the bg_n drawable and the matching cell gets bg_h. When a
            // selection exists, alarmItem.getId() must be non-null for the equals call above.
            if (unselected) {
                partViewHolder.background.setBackgroundResource(R.drawable.hd_color_alarmbox_device_bg_n);
            } else {
                partViewHolder.background.setBackgroundResource(R.drawable.hd_color_alarmbox_device_bg_h);
            }
        }
        // The listener runs before selectedPart is updated, so during the callback the adapter
        // still holds the previous selection. A full redraw then moves the highlight.
        partViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AlarmPartAdapter_pad.this.itemListener != null) {
                    AlarmPartAdapter_pad.this.itemListener.onPartSelected(alarmItem);
                }
                AlarmPartAdapter_pad.this.selectedPart = alarmItem;
                AlarmPartAdapter_pad.this.notifyDataSetChanged();
            }
        });
    }

    public void setItemListener(OnPartSelectListener onPartSelectListener) {
        this.itemListener = onPartSelectListener;
    }

    /**
     * The list must be non-null, since addAll throws on null. An empty list clears the display.
     */
    public void setParts(List<AlarmItem> list) {
        this.parts.clear();
        this.parts.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.parts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever builds PartViewHolder instances.
        bindPart((PartViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPartViewHolder(viewGroup, i);
    }
}
