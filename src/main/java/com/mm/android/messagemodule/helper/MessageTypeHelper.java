package com.mm.android.messagemodule.helper;

import android.text.TextUtils;

import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;

/** The kind of message source a page shows, from the device type it was opened with. */
public class MessageTypeHelper {
    /** The alarm types the message lists ask the server for; empty asks for every type. */
    public static final String MESSAGE_FILTER = "";

    /** "Ap" and "BoxChild" (any case) name those sources; anything else, or none, is a channel. */
    public static AlarmMessageInfo.MessageSourceType getSourceType(String deviceType) {
        if (!TextUtils.isEmpty(deviceType)) {
            for (AlarmMessageInfo.MessageSourceType type : AlarmMessageInfo.MessageSourceType.values()) {
                if (type.name().equalsIgnoreCase(deviceType)) {
                    return type;
                }
            }
        }
        return AlarmMessageInfo.MessageSourceType.Channel;
    }
}
