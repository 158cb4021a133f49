package com.mm.android.messagemodule.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The alarm messages already fetched for the day lists, by source kind (the ordinal of
 * AlarmMessageInfo.MessageSourceType) and message id, with their run boundary flags. Times in the
 * queries are local "yyyy-MM-dd HH:mm:ss" strings, both ends included; lists come newest first.
 * Which messages were read is kept in preferences, so a message fetched again stays read.
 */
public class MessageDataManager {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static MessageDataManager instance;
    private final Map<Integer, Map<Long, AlarmMessage>> cache = new HashMap<>();
    private Set<String> readIds;

    public static synchronized MessageDataManager getInstance() {
        if (instance == null) {
            instance = new MessageDataManager();
        }
        return instance;
    }

    private static final Comparator<AlarmMessage> NEWEST_FIRST = new Comparator<AlarmMessage>() {
        @Override
        public int compare(AlarmMessage a, AlarmMessage b) {
            if (a.getTime() != b.getTime()) {
                return a.getTime() > b.getTime() ? -1 : 1;
            }
            return Long.compare(b.getId(), a.getId());
        }
    };

    private Map<Long, AlarmMessage> of(int msgType) {
        Map<Long, AlarmMessage> map = cache.get(msgType);
        if (map == null) {
            map = new HashMap<>();
            cache.put(msgType, map);
        }
        return map;
    }

    private SharedPreferences prefs() {
        return AppSession.getAppProvider().getAppContext().getSharedPreferences("alarm_message_read", Context.MODE_PRIVATE);
    }

    private Set<String> readIds() {
        if (readIds == null) {
            readIds = new HashSet<>(prefs().getStringSet("ids", new HashSet<String>()));
        }
        return readIds;
    }

    private static long millis(String time) {
        return AppInfoUtils.parseDate(time, TIME_FORMAT).getTime();
    }

    private static boolean inRange(AlarmMessage m, String deviceId, String channelId, long begin, long end) {
        long t = m.getTime() * 1000L;
        return eq(m.getDeviceId(), deviceId) && eq(m.getChannelId(), channelId) && t >= begin && t <= end;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The cached messages of the source in the time range, newest first. */
    public synchronized List<AlarmMessage> getMessages(int msgType, String deviceId, String channelId, String startTime, String endTime) {
        long begin = millis(startTime);
        long end = millis(endTime);
        List<AlarmMessage> list = new ArrayList<>();
        for (AlarmMessage m : of(msgType).values()) {
            if (inRange(m, deviceId, channelId, begin, end)) {
                list.add(m);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    /** The newest cached message of the source in the range, or null. */
    public synchronized AlarmMessage getLastMessage(int msgType, String deviceId, String channelId, String startTime, String endTime) {
        List<AlarmMessage> list = getMessages(msgType, deviceId, channelId, startTime, endTime);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized AlarmMessage getMessage(int msgType, long id) {
        return of(msgType).get(id);
    }

    public synchronized void updateBoundaryFlag(int msgType, long id, int flag) {
        AlarmMessage m = of(msgType).get(id);
        if (m != null) {
            m.setBoundaryFlag(flag);
        }
    }

    /** Stores a page; a message cached before keeps its object and takes the page's flag. */
    public synchronized void saveMessages(int msgType, List<AlarmMessage> messages) {
        Map<Long, AlarmMessage> map = of(msgType);
        for (AlarmMessage m : messages) {
            AlarmMessage old = map.get(m.getId());
            if (old != null) {
                old.setBoundaryFlag(m.getBoundaryFlag());
            } else {
                if (readIds().contains(msgType + "#" + m.getId())) {
                    m.setReadState(MessageFlags.MessageReadState.Readed);
                }
                map.put(m.getId(), m);
            }
        }
    }

    /** Drops every cached message (their read marks stay). */
    public synchronized void resetCache() {
        cache.clear();
    }

    public synchronized void deleteMessagesByTime(int msgType, String deviceId, String channelId, String startTime, String endTime) {
        long begin = millis(startTime);
        long end = millis(endTime);
        for (Iterator<AlarmMessage> it = of(msgType).values().iterator(); it.hasNext(); ) {
            if (inRange(it.next(), deviceId, channelId, begin, end)) {
                it.remove();
            }
        }
    }

    public synchronized void deleteMessages(int msgType, List<AlarmMessage> messages) {
        Map<Long, AlarmMessage> map = of(msgType);
        for (AlarmMessage m : messages) {
            map.remove(m.getId());
        }
    }

    /** Every cached message of all sources, newest first (oldest first when newestFirst is false). */
    public synchronized List<AlarmMessage> getAllMessages(boolean newestFirst) {
        List<AlarmMessage> list = new ArrayList<>();
        for (Map<Long, AlarmMessage> map : cache.values()) {
            list.addAll(map.values());
        }
        Collections.sort(list, NEWEST_FIRST);
        if (!newestFirst) {
            Collections.reverse(list);
        }
        return list;
    }

    /** Marks the messages (ids) read, cached or not, and remembers it. */
    public synchronized void markAsRead(int msgType, List<Long> ids) {
        Set<String> read = readIds();
        for (Long id : ids) {
            read.add(msgType + "#" + id);
            AlarmMessage m = of(msgType).get(id);
            if (m != null) {
                m.setReadState(MessageFlags.MessageReadState.Readed);
            }
        }
        prefs().edit().putStringSet("ids", new HashSet<>(read)).apply();
    }
}
