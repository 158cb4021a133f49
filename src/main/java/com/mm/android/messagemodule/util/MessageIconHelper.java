package com.mm.android.messagemodule.util;

import android.content.Context;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.MessageEventType;
import com.mm.android.service.AppSession;

/**
 * The text key and the icon of an alarm type. The keys are those of the app's language table
 * (AppConfig.getLanguageString): motion types share "VideoMotion", door calls "DoorbellCall";
 * a type without its own key is its own key.
 */
public class MessageIconHelper {
    public static String getMessageTypeKey(Context context, AlarmMessageInfo message) {
        return typeKey(message.getType());
    }

    public static String getMessageTypeKey(Context context, AlarmMessage message) {
        return typeKey(message.getType());
    }

    /** The icon of a source without a picture; the source does not change it. */
    public static int getMessageIcon(String type, String source) {
        return getMessageIcon(type);
    }

    public static int getMessageIcon(String type) {
        String key = typeKey(type);
        if ("DoorbellCall".equals(key)) {
            return R.drawable.message_module_icon_call;
        } else if ("LowBattery".equals(key)) {
            return R.drawable.message_module_icon_battery;
        }
        return R.drawable.message_module_icon_alarm;
    }

    /** The text a pushed alarm type is shown with. */
    public static String toDisplayName(String content) {
        return AppSession.getAppConfig().getLanguageString(typeKey(content));
    }

    private static String typeKey(String type) {
        if (type == null) {
            return "";
        }
        if (MessageEventType.videoMotion.name().equalsIgnoreCase(type) || MessageEventType.mobileDetect.name().equalsIgnoreCase(type)) {
            return "VideoMotion";
        } else if (MessageEventType.human.name().equalsIgnoreCase(type)) {
            return "HumanDetection";
        } else if (MessageEventType.callBellEvent.name().equalsIgnoreCase(type) || MessageEventType.callEvent.name().equalsIgnoreCase(type)
                || MessageEventType.callNoAnswered.name().equalsIgnoreCase(type)) {
            return "DoorbellCall";
        } else if (MessageEventType.electricity.name().equalsIgnoreCase(type)) {
            return "LowBattery";
        } else if (MessageEventType.magnetomerAlarm.name().equalsIgnoreCase(type)) {
            return "IntrusionAlarm";
        }
        return type;
    }
}
