package com.mm.android.messagemodule.util;

import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.MessageEventType;

/**
 * Alarm message rules: which types the app can show and open, and the boundary flags that mark
 * the first (newest, START) and last (oldest, END) message of a cached run; a run of one has both.
 */
public class MessageUtils {
    public static final int END = 1;
    public static final int START = 2;

    /** The door call types, which are answered on the door pages rather than shown in detail. */
    private static final String[] CALL_TYPES = {"callBellEvent", "callEvent", "callNoAnswered"};

    public static boolean isSupportedAlarmType(String type) {
        if (type == null) {
            return false;
        }
        for (MessageEventType known : MessageEventType.values()) {
            if (known.name().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** A supported type that opens the general detail page: all but the door calls. */
    public static boolean isGeneralMessage(String type) {
        if (!isSupportedAlarmType(type)) {
            return false;
        }
        for (String call : CALL_TYPES) {
            if (call.equalsIgnoreCase(type)) {
                return false;
            }
        }
        return true;
    }

    public static void addStartFlag(AlarmMessage message) {
        message.setBoundaryFlag(message.getBoundaryFlag() | START);
    }

    public static void addEndFlag(AlarmMessage message) {
        message.setBoundaryFlag(message.getBoundaryFlag() | END);
    }

    public static void clearStartFlag(AlarmMessage message) {
        message.setBoundaryFlag(message.getBoundaryFlag() & ~START);
    }

    public static void clearEndFlag(AlarmMessage message) {
        message.setBoundaryFlag(message.getBoundaryFlag() & ~END);
    }
}
