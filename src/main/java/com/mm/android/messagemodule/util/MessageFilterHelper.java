package com.mm.android.messagemodule.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.mobilecommon.entity.message.MessageEventType;
import com.mm.android.mobilecommon.entity.message.MessageFlags;

import java.util.EnumSet;
import java.util.Set;

/**
 * The read marks of the message center's groups (personal, system, video, nice day), kept in
 * preferences by group name, and which groups have something new in this session.
 */
public class MessageFilterHelper {
    private static final Set<MessageFlags.Type> newGroups = EnumSet.noneOf(MessageFlags.Type.class);

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("message_group_read", Context.MODE_PRIVATE);
    }

    /** Remembers that the group was read up to time (ms). */
    public static void markRead(String group, long time, Context context) {
        if (context != null) {
            prefs(context).edit().putLong(group, time).apply();
        }
    }

    /** True when the group has a message (time, ms) after what was read. */
    public static boolean hasUnread(String group, long time, Context context) {
        return context != null && time > prefs(context).getLong(group, 0L);
    }

    public static synchronized void setHasNew(MessageFlags.Type type) {
        newGroups.add(type);
    }

    public static synchronized void clearHasNew(MessageFlags.Type type) {
        newGroups.remove(type);
    }

    public static synchronized boolean hasNew(MessageFlags.Type type) {
        return newGroups.contains(type);
    }

    /** Forgets the groups marked new, before a full reload marks them again. */
    public static synchronized void reset(Context context) {
        newGroups.clear();
    }

    /** Channel alarms of these types come from the channel itself, so their source is not shown. */
    public static boolean shouldHideSource(String type) {
        return MessageEventType.videoMotion.name().equalsIgnoreCase(type)
                || MessageEventType.mobileDetect.name().equalsIgnoreCase(type)
                || MessageEventType.human.name().equalsIgnoreCase(type);
    }
}
