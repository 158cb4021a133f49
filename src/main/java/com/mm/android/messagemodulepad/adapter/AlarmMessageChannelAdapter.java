package com.mm.android.messagemodulepad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.util.MessageIconHelper;
import com.mm.android.mobilecommon.base.adapter.CommonSwipeAdapter;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.MessageEventType;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.BadgeView;
import com.mm.android.mobilecommon.widget.CornerRectImageView;
import com.mm.android.service.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One row per message source, showing its latest alarm, its time and an unread badge. Channel
 * sources show a thumbnail, other sources an icon.
 */
public class AlarmMessageChannelAdapter extends CommonSwipeAdapter<AlarmMessageInfo> {
    private DisplayImageOptions displayOptions = createDisplayOptions();

    public AlarmMessageChannelAdapter(int layoutId, List<AlarmMessageInfo> items, Context context, CommonSwipeAdapter.ItemActionListener positionCallback) {
        super(layoutId, items, context, positionCallback);
    }

    /**
     * Read once per adapter, so a change of app type only applies to adapters created afterwards.
     */
    private boolean useNewStyle = AppSession.getAppConfig().getAppType() == 1;
    private DisplayImageOptions createDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.hd_message_account_image_bg_n)
                .showImageForEmptyUri(R.drawable.hd_message_account_image_bg_n)
                .showImageOnFail(R.drawable.hd_message_account_image_bg_n)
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
    public void bindView(CommonViewHolder holder, AlarmMessageInfo message, int position, ViewGroup parent) {
        final AlarmMessageInfo alarmMessage = getItem(position);
        final String eventType = alarmMessage.getType();
        BadgeView badgeView = (BadgeView) holder.getView(R.id.badge_view);
        badgeView.setBadgePosition(5);

        CornerRectImageView imageView = (CornerRectImageView) holder.getView(R.id.icon_badge_view);

        TextView channelName = (TextView) holder.getView(R.id.channel_name_tv);
        TextView messageType = (TextView) holder.getView(R.id.message_tv);
        TextView massageTime = (TextView) holder.getView(R.id.time_tv);

        massageTime.setText(AppInfoUtils.formatTime(context, alarmMessage.getTime(), "HH:mm", null, "yy/MM/dd"));
        channelName.setText(alarmMessage.getChannelName());

        String messageLanIdKey = eventType;

        if (!useNewStyle) {
            messageLanIdKey = MessageIconHelper.getMessageTypeKey(context, alarmMessage);
        } else {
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
            } else if (MessageEventType.magnetomerAlarm.name().equalsIgnoreCase(alarmMessage.getType())) {
                messageLanIdKey = "IntrusionAlarm";
            }
        }
        messageType.setText(AppSession.getAppConfig().getLanguageString(messageLanIdKey));


        int unReadCount = alarmMessage.getUnreadCount();
        // Counts above 99 show as "99+", for example 150. A count of zero or less hides the badge.
        String unReadCountStr = unReadCount > 99 ? "99+" : String.valueOf(alarmMessage.getUnreadCount());

        badgeView.setText(unReadCountStr);

        if ((unReadCount > 0)) {
            badgeView.show();
        } else {
            badgeView.hide();
        }

        // The stored source type is compared with enum ordinals, so reordering MessageSourceType
        // would change which branch runs.
        if (AlarmMessageInfo.MessageSourceType.Channel.ordinal() == alarmMessage.getSourceType()) {
            DeviceInfo deviceInfo = null;
            // On a failed lookup deviceInfo stays null and the row falls through to the thumbnail
            // load.
            try {
                deviceInfo = (DeviceInfo) AppSession.getDeviceService().getDeviceInfoBySnCode(alarmMessage.getSnCode());
            } catch (CloudStatusException e) {
                e.printStackTrace();
            }

            // These two models always show a fixed cover instead of a thumbnail.
            if (deviceInfo != null && deviceInfo.getDeviceModel() == DeviceInfo.DeviceModel.SAM1000) {
                imageView.setImageResource(R.drawable.message_module_message_cover_alarmsystem);
            } else if (deviceInfo != null && deviceInfo.getDeviceModel() == DeviceInfo.DeviceModel.AD2) {
                imageView.setImageResource(R.drawable.message_cover_ad2);
            } else {
                // Without a stored password, the device id is used as the key.
                String firstSn = AppSession.getDeviceService().getPassword(alarmMessage.getSnCode());
                if (TextUtils.isEmpty(firstSn)) {
                    firstSn = alarmMessage.getSnCode();
                }
                ImageLoader.getInstance().displayImage(alarmMessage.getThumbUrl(), imageView, displayOptions, AppSession.getImageLoaderManager().createImageListener(firstSn, alarmMessage.getSnCode()));
            }
        } else {
            imageView.setImageResource(MessageIconHelper.getMessageIcon(eventType, alarmMessage.getEventSource()));
        }
    }

    /**
     * Ap sources are swipeable only when the device ownership is 4. Other sources are blocked when
     * the channel ownership is not 4. A missing item, an unknown device or channel, or either
     * caught exception leaves swiping allowed.
     */
    @Override
    public boolean canSwipe(int position) {
        AlarmMessageInfo messageInfo = getItem(position);
        if (messageInfo == null)
            return true;
        boolean canSwipe = true;
        try {
            if (messageInfo.getSourceType() == AlarmMessageInfo.MessageSourceType.Ap.ordinal()) {
                DeviceInfo deviceInfo = (DeviceInfo) AppSession.getDeviceService().getDeviceInfoBySnCode(messageInfo.getSnCode());
                if (deviceInfo != null) {
                    canSwipe = deviceInfo.getOwnership() == 4;
                }
            }
            else {
                ChannelInfo channel = (ChannelInfo) AppSession.getDeviceService().getChannel(messageInfo.getSnCode(), messageInfo.getChannelId());
                if (channel != null && channel.getOwnership() != 4) {
                    canSwipe = false;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (CloudStatusException e) {
            LogUtils.debug("LeChange_AlarmMessageChannelAdapter", "deviceId:" + messageInfo.getSnCode() + "  getChannelId:" + messageInfo.getChannelId());
            e.printStackTrace();
        }

        return canSwipe;
    }
}
