package com.mm.android.messagemodulepad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.helper.MessageTypeHelper;
import com.mm.android.messagemodule.util.MessageFilterHelper;
import com.mm.android.messagemodule.util.MessageIconHelper;
import com.mm.android.messagemodule.ui.activity.AlarmMessageActivity;
import com.mm.android.mobilecommon.base.adapter.CommonSwipeAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.MessageEventType;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.mobilecommon.widget.CornerRectImageView;
import com.mm.android.mobilecommon.widget.sticky.stickylistheaders.StickyHeadersAdapter;
import com.mm.android.service.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Alarm message rows grouped under sticky per-day headers. In edit mode, rows can be selected, and
 * the selection is tracked by message id.
 */
public class AlarmMessageListAdapter extends CommonSwipeAdapter<AlarmMessage> implements StickyHeadersAdapter {
    private final int imageUrlTagKey = R.id.message_module_image_url;
    private final int passwordTagKey = R.id.message_module_password;
    private String firstSn;
    public boolean editMode = false;
    private boolean allSelected = false;
    /**
     * Keyed by message id rather than position, so a selection stays with its message when rows
     * are recycled or the list shifts. Only true values are ever stored, and unchecking removes
     * the key.
     */
    private HashMap<Long, Boolean> checkedIds = new HashMap<>();
    private boolean swipeEnabled = true;

    public AlarmMessageListAdapter(int layoutId, List<AlarmMessage> items, String classifyLabel, Context context, CommonSwipeAdapter.ItemActionListener positionCallback) {
        super(layoutId, items, context, positionCallback);
        // items refers to the same list as the base adapter's dataList, so removals in
        // deleteSelected change what the base adapter shows.
        this.items = dataList;
        this.messageCategory = classifyLabel;
        this.displayOptions = createDisplayOptions();
        if (context instanceof AlarmMessageActivity) {
            this.activity = (AlarmMessageActivity) context;
        }
    }

    /**
     * Returns the stored password for the id, or the id itself when none is stored.
     */
    private String translateText(String source) {
        String dstStr = AppSession.getDeviceService().getPassword(source);
        if (!TextUtils.isEmpty(dstStr)) {
            return dstStr;
        }
        return source;
    }

    private List<AlarmMessage> items;
    private String messageCategory;
    private AlarmMessageActivity activity;
    private DisplayImageOptions displayOptions;


    /**
     * Together with the password tag, this lets bindView skip reloading a recycled view that
     * already shows this URL loaded with this key.
     */
    private boolean isImageTagDifferent(ImageView imageView, String imageUrl) {
        return imageView.getTag(imageUrlTagKey) == null || !imageUrl.equals(imageView.getTag(imageUrlTagKey));
    }

    private boolean isPasswordTagDifferent(ImageView cornerRectImageView, String password) {
        return cornerRectImageView.getTag(passwordTagKey) == null || !password.equals(cornerRectImageView.getTag(passwordTagKey));
    }

    private String formatTimeAt(int position) {
        AlarmMessage alarmMessage = getItem(position);
        if (alarmMessage == null)
            return "";
        // Message time is in seconds, and formatting needs milliseconds: for example 1,700,000,000
        // becomes 1,700,000,000,000.
        long timeMillis = alarmMessage.getTime() * 1000L;
        return AppInfoUtils.formatDate(context, timeMillis);
    }

    private DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hd_message_account_image_lock_bg_n)
                .showImageForEmptyUri(R.drawable.hd_message_account_image_lock_bg_n)
                .showImageOnFail(R.drawable.hd_message_account_image_lock_bg_n)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.swipe;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_module_list_header_item, null);
            holder = new HeaderHolder();
            holder.headerText = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        String headerStr = formatTimeAt(position);
        holder.headerText.setText(headerStr);

        return convertView;
    }


    static class HeaderHolder {
        TextView headerText;
    }

    /**
     * firstSn comes from the first item's device and is passed to the image listener of every row,
     * whatever the row's own device. Call this again after the list changes.
     */
    public void updateFirstSn() {
        if (items == null || items.size() == 0) {
            firstSn = null;
        } else {
            firstSn = translateText(items.get(0).getDeviceId());
        }
    }

    @Override
    public void bindView(final CommonViewHolder holder, AlarmMessage item, int position, ViewGroup parent) {
        final AlarmMessage message = getItem(position);
        final String eventType = message.getType();

        TextView messageType = (TextView) holder.getView(R.id.message_tv);
        TextView massageTime = (TextView) holder.getView(R.id.time_tv);
        CheckBox checkbox = (CheckBox) holder.getView(R.id.delete_checkbox);
        CornerRectImageView imageView = (CornerRectImageView) holder.getView(R.id.icon_view);
        ImageView markNotReadView = (ImageView) holder.getView(R.id.mark_img);
        ImageView messageTypeSelected = (ImageView) holder.getView(R.id.arrow_img);
        messageTypeSelected.setVisibility(View.INVISIBLE);

        imageView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // The listener is replaced before the setChecked calls below. Otherwise a recycled
        // checkbox would fire the listener bound to its previous message and update the wrong id.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedIds.put(message.getId(), isChecked);
                    holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
                } else {
                    checkedIds.remove(message.getId());
                    holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_bg);
                }

                // Any uncheck drops allSelected. Checking every row by hand does not set it back
                // to true.
                if (!isChecked || checkedIds.size() < getCount()) {
                    allSelected = false;
                }
            }
        });

        // While allSelected holds, every row bound is added to checkedIds, including items added
        // after selectAll ran.
        if (allSelected) {
            checkedIds.put(message.getId(), true);
            checkbox.setChecked(true);
            holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
        } else {
            if (checkedIds != null && checkedIds.containsKey(message.getId())) {
                checkbox.setChecked(checkedIds.get(message.getId()));
                holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_select_bg);
            } else {
                checkbox.setChecked(false);
                holder.getConvertView().setBackgroundResource(R.drawable.message_module_message_list_item_bg);
            }
        }

        massageTime.setText(AppInfoUtils.formatTime(message.getTime() * 1000L, "HH:mm:ss"));

        String messageLanIdKey = eventType;

        // App type 1 uses fixed language keys. Other types use the helper. Event types not matched
        // below keep the raw type string as the key.
        if (AppSession.getAppConfig().getAppType() != 1) {
            messageLanIdKey = MessageIconHelper.getMessageTypeKey(context, message);
        } else {
            // Video motion and mobile detection share one label.
            if (MessageEventType.videoMotion.name().equalsIgnoreCase(eventType)) {
                messageLanIdKey = "VideoMotion";
            } else if (MessageEventType.mobileDetect.name().equalsIgnoreCase(eventType)) {
                messageLanIdKey = "VideoMotion";
            } else if (MessageEventType.human.name().equalsIgnoreCase(eventType)) {
                messageLanIdKey = "HumanDetection";
            } else if (MessageEventType.callBellEvent.name().equalsIgnoreCase(eventType)
                    || MessageEventType.callEvent.name().equalsIgnoreCase(eventType)
                    || MessageEventType.callNoAnswered.name().equalsIgnoreCase(eventType)) {
                messageLanIdKey = "DoorbellCall";
            } else if (MessageEventType.electricity.name().equalsIgnoreCase(eventType)) {
                messageLanIdKey = "LowBattery";
            } else if (MessageEventType.magnetomerAlarm.name().equalsIgnoreCase(message.getType())) {
                messageLanIdKey = "IntrusionAlarm";
            }
        }
        messageType.setText(AppSession.getAppConfig().getLanguageString(messageLanIdKey));

        String imageUrl = message.getThumbUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // A load starts only when the URL or the key differs from what this view last loaded.
            // Both tags are set first, so a rebind during loading does not start it again.
            if (isImageTagDifferent(imageView, imageUrl) || isPasswordTagDifferent(imageView, firstSn)) {
                imageView.setTag(imageUrlTagKey, imageUrl);
                imageView.setTag(passwordTagKey, firstSn);
                ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, AppSession.getImageLoaderManager().createImageListener(firstSn,message.getDeviceId()));
            }
        } else {
            // Tags are still updated with the empty URL, so a later non-empty URL on this recycled
            // view counts as different and loads.
            imageView.setImageResource(MessageIconHelper.getMessageIcon(eventType));
            imageView.setTag(imageUrlTagKey, imageUrl);
            imageView.setTag(passwordTagKey, firstSn);
        }

        checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (!editMode) {
            String location = message.getEventSource();
            if (MessageTypeHelper.getSourceType(messageCategory) != AlarmMessageInfo.MessageSourceType.Ap &&
                    MessageTypeHelper.getSourceType(messageCategory) == AlarmMessageInfo.MessageSourceType.BoxChild) {
                // 报警主机子通道不显示事件源
                location = "";
            }
            if (MessageTypeHelper.getSourceType(messageCategory) == AlarmMessageInfo.MessageSourceType.Channel) {
                if (MessageFilterHelper.shouldHideSource(message.getType()))
                    location = "";
            }

        }

        if (message.getReadState() == MessageFlags.MessageReadState.Readed) {
            markNotReadView.setVisibility(View.GONE);
        } else {
            markNotReadView.setVisibility(View.VISIBLE);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * checkedIds is not cleared here. Ids of removed items stay, but getSelectedItems skips ids no
     * longer in items.
     */
    public void deleteSelected() {
        items.removeAll(getSelectedItems());
        notifyDataSetChanged();
    }

    /**
     * Same-state calls return without a refresh. Leaving edit mode drops the whole selection.
     */
    public void setEditMode(boolean isEditMode) {
        if ((isEditMode && editMode) || (!isEditMode && !editMode)) {
            return;
        } else {
            if (isEditMode) {
                editMode = true;
            } else {
                editMode = false;
                this.checkedIds.clear();
                allSelected = false;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean canSwipe(int position) {
        return !editMode && swipeEnabled;
    }

    /**
     * Header id is local midnight of the message time in milliseconds, so all messages of one
     * calendar day share a header. A missing item gets 0.
     */
    @Override
    public long getHeaderId(int i) {
        AlarmMessage message = getItem(i);
        if (message == null)
            return 0;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(message.getTime() * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }


    /**
     * Result order follows the HashMap's key order, not list order. Each id costs a scan of items.
     */
    public ArrayList<AlarmMessage> getSelectedItems() {
        ArrayList<AlarmMessage> selectedItems = new ArrayList<>();
        for (Long id : checkedIds.keySet()) {
            long iid = id.longValue();
            for (AlarmMessage m : items) {
                if (m.getId() == iid) {
                    selectedItems.add(m);
                    break;
                }
            }
        }

        return selectedItems;
    }

    /**
     * Unchecking clears every id, including ids of items no longer in the list.
     */
    public void selectAll(boolean checked) {
        if (checked) {
            for (AlarmMessage m : items) {
                checkedIds.put(m.getId(), true);
            }
        } else {
            checkedIds.clear();
        }
        allSelected = checked;
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        return allSelected;
    }
}
