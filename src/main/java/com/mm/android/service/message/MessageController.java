package com.mm.android.service.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.entity.ChannelEntity;
import com.mm.android.messagemodule.callback.MessageHandler;
import com.mm.android.messagemodule.callback.MessageListCallback;
import com.mm.android.messagemodule.helper.MessageTypeHelper;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.DeviceMessageGroup;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.mobilecommon.entity.message.MessageGroupInfo;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.service.AppSession;
import com.mm.android.service.MessageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Subscriber;

/**
 * The message center's rows: the newest cloud alarm of each message source (a device channel or
 * a linked accessory) with its count of unread alarms, by unread key "sn$id$sourceType". Sources
 * are read from the cloud in pages of devices (loadMessages); an alarm counts as unread when it
 * is newer than the last one the user opened for that source (markRead, kept in preferences).
 * Server calls run on a worker thread; results reach the handlers on the main thread.
 */
public class MessageController {
    /** At most this many unread alarms are counted for a source. */
    public static final int MAX_UNREAD = 100;
    /** At most this many alarms of a source are removed by one deleteMessage. */
    private static final int MAX_DELETE = 1000;

    private final Map<String, AlarmMessageInfo> messages = new LinkedHashMap<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Subscriber subscriber;
    private boolean listening;
    private boolean loading;
    private boolean loadedAny;

    private SharedPreferences prefs() {
        return AppSession.getAppProvider().getAppContext().getSharedPreferences("message_center_read", Context.MODE_PRIVATE);
    }

    /** The subscriber gets the rows (a List of AlarmMessageInfo) when a load ends, while listening. */
    public synchronized void subscribe(Subscriber subscriber) {
        this.subscriber = subscriber;
        listening = true;
    }

    public synchronized void setListening(boolean listening) {
        this.listening = listening;
    }

    /**
     * Reads the newest alarm and the unread count of every source of the groups (one page of
     * devices). The first page of a load starts the rows afresh. With a MessageListCallback the
     * page goes to onLoaded, then loadData asks for the next page while hasMore, and onFinished
     * ends the load; another handler gets what 1 with the page (or what 0 with an error code).
     */
    public void loadMessages(final List<DeviceMessageGroup> groups, final MessageHandler handler) {
        synchronized (this) {
            if (!loading) {
                loading = true;
                loadedAny = false;
                messages.clear();
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<AlarmMessageInfo> page = new ArrayList<>();
                int error = 0;
                try {
                    for (DeviceMessageGroup group : groups) {
                        for (String channel : group.getChannelIds()) {
                            addNewest(page, group.getSnCode(), channel, false);
                        }
                        for (String ap : group.getApIds()) {
                            addNewest(page, group.getSnCode(), ap, true);
                        }
                    }
                } catch (CloudStatusException e) {
                    error = e.errorCode;
                }
                deliver(handler, page, error);
            }
        });
    }

    private void deliver(final MessageHandler handler, final List<AlarmMessageInfo> page, final int error) {
        if (!(handler instanceof MessageListCallback)) {
            synchronized (this) {
                loading = false;
            }
            if (error != 0) {
                handler.obtainMessage(0, error, 0).sendToTarget();
            } else {
                handler.obtainMessage(1, 0, 0, page).sendToTarget();
            }
            return;
        }
        final MessageListCallback<AlarmMessageInfo> callback = (MessageListCallback<AlarmMessageInfo>) handler;
        callback.post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    finish(callback, true, error);
                    return;
                }
                synchronized (MessageController.this) {
                    loadedAny |= !page.isEmpty();
                }
                callback.onLoaded(page);
                if (callback.hasMore()) {
                    callback.loadData();
                } else {
                    finish(callback, loadedAny, 1);
                }
            }
        });
    }

    private void finish(MessageListCallback<AlarmMessageInfo> callback, boolean flag, int result) {
        Subscriber listener;
        synchronized (this) {
            loading = false;
            listener = listening ? subscriber : null;
        }
        if (listener != null && !listener.isUnsubscribed()) {
            listener.onNext(getMessages(true, false));
        }
        callback.obtainMessage(MessageListCallback.WHAT_FINISHED, result, flag ? 1 : 0).sendToTarget();
    }

    private void addNewest(List<AlarmMessageInfo> page, String sn, String id, boolean ap) throws CloudStatusException {
        AlarmMessageInfo.MessageSourceType type = ap ? AlarmMessageInfo.MessageSourceType.Ap : AlarmMessageInfo.MessageSourceType.Channel;
        String key = sn + "$" + id + "$" + type.ordinal();
        long lastRead = prefs().getLong(key, -1L);
        List<AlarmMessage> unread = query(sn, id, ap, -1L, lastRead, MAX_UNREAD);
        int count = unread.size();
        AlarmMessage newest = count > 0 ? unread.get(0) : null;
        if (newest == null) {
            List<AlarmMessage> last = query(sn, id, ap, -1L, -1L, 1);
            if (last.isEmpty()) {
                return;
            }
            newest = last.get(0);
        }
        AlarmMessageInfo info = new AlarmMessageInfo();
        info.setSnCode(sn);
        info.setMessageId(newest.getId());
        info.setChannelId(id);
        info.setSourceType(type.ordinal());
        info.setDeviceType(ap ? type.name() : null);
        info.setChannelName(sourceName(sn, id, ap));
        try {
            info.setChannelNo(ap ? 0 : Integer.parseInt(id));
        } catch (NumberFormatException e) {
            info.setChannelNo(0);
        }
        info.setType(newest.getType());
        info.setTitle(newest.getTitle());
        info.setContent(newest.getType());
        info.setEventSource(newest.getEventSource());
        info.setThumbUrl(newest.getThumbUrl());
        info.setTime(newest.getTime() * 1000L);
        info.setTimeText(AppInfoUtils.formatTime(newest.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        info.setUnreadCount(count);
        synchronized (this) {
            unreadCounts.put(key, count);
        }
        page.add(info);
    }

    private static List<AlarmMessage> query(String sn, String id, boolean ap, long beforeId, long afterId, int count) throws CloudStatusException {
        MessageService service = AppSession.getMessageService();
        return ap ? service.getApAlarmMessages(sn, id, null, null, beforeId, afterId, count, MessageTypeHelper.MESSAGE_FILTER)
                : service.getAlarmMessages(sn, id, null, null, beforeId, afterId, count, MessageTypeHelper.MESSAGE_FILTER);
    }

    /** A channel's cached name, or the device name with the source id. */
    private static String sourceName(String sn, String id, boolean ap) {
        String user = AppSession.getAccountService().getUsername(3);
        if (!ap) {
            try {
                ChannelEntity channel = ChannelDao.getInstance(AppSession.getAppProvider().getAppContext(), user).getChannelBySNAndNum(sn, Integer.parseInt(id));
                if (channel != null) {
                    return channel.getName();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return AppSession.getDeviceService().getDeviceName(sn) + " " + id;
    }

    /** Puts the rows in, each in place of the row its source had. */
    public synchronized void setMessages(List<AlarmMessageInfo> list) {
        for (AlarmMessageInfo info : list) {
            messages.put(info.getUnreadKey(), info);
            if (!unreadCounts.containsKey(info.getUnreadKey())) {
                unreadCounts.put(info.getUnreadKey(), info.getUnreadCount());
            }
        }
    }

    /** The sources that have no alarm now: their rows and counts go. */
    public synchronized void setUnreadKeys(List<String> keys) {
        for (String key : keys) {
            messages.remove(key);
            unreadCounts.remove(key);
        }
    }

    /** One more unread alarm of the source with count -1, otherwise count unread alarms. */
    public synchronized void addUnreadKey(String key, int count) {
        Integer old = unreadCounts.get(key);
        unreadCounts.put(key, count < 0 ? (old == null ? 0 : old) + 1 : count);
    }

    /** The source is read up to its newest alarm. */
    public synchronized void markRead(String key) {
        AlarmMessageInfo info = messages.get(key);
        if (info != null) {
            prefs().edit().putLong(key, info.getMessageId()).apply();
        }
        unreadCounts.put(key, 0);
    }

    public synchronized void removeMessage(AlarmMessageInfo info) {
        if (info != null) {
            messages.remove(info.getUnreadKey());
            unreadCounts.remove(info.getUnreadKey());
        }
    }

    public synchronized void clearCache() {
        messages.clear();
        unreadCounts.clear();
    }

    /**
     * The rows with their unread counts, newest alarm first when newestFirst; with
     * knownDevicesOnly, rows of devices the account no longer has are left out.
     */
    public synchronized List<AlarmMessageInfo> getMessages(boolean newestFirst, boolean knownDevicesOnly) {
        List<AlarmMessageInfo> list = new ArrayList<>();
        for (AlarmMessageInfo info : messages.values()) {
            if (knownDevicesOnly && !isKnownDevice(info.getSnCode())) {
                continue;
            }
            Integer count = unreadCounts.get(info.getUnreadKey());
            info.setUnreadCount(count == null ? 0 : count);
            list.add(info);
        }
        if (newestFirst) {
            Collections.sort(list, new Comparator<AlarmMessageInfo>() {
                @Override
                public int compare(AlarmMessageInfo a, AlarmMessageInfo b) {
                    return Long.compare(b.getTime(), a.getTime());
                }
            });
        }
        return list;
    }

    private static boolean isKnownDevice(String sn) {
        try {
            return AppSession.getDeviceService().getDeviceInfoBySnCode(sn) != null;
        } catch (CloudStatusException e) {
            return false;
        }
    }

    /**
     * Deletes the source's alarms up to and including messageId on the server; newer ones stay.
     * The handler gets what 1 when done, what 0 with the error code otherwise.
     */
    public void deleteMessage(final long messageId, final String sn, final String channelId, final MessageHandler handler) {
        final boolean ap;
        synchronized (this) {
            ap = messages.containsKey(sn + "$" + channelId + "$" + AlarmMessageInfo.MessageSourceType.Ap.ordinal())
                    && !messages.containsKey(sn + "$" + channelId + "$" + AlarmMessageInfo.MessageSourceType.Channel.ordinal());
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> ids = new ArrayList<>();
                    for (AlarmMessage m : query(sn, channelId, ap, messageId + 1, -1L, MAX_DELETE)) {
                        ids.add(m.getId());
                    }
                    if (!ids.isEmpty()) {
                        MessageService service = AppSession.getMessageService();
                        if (ap) {
                            service.deleteApMessages(sn, channelId, ids, MessageTypeHelper.MESSAGE_FILTER);
                        } else {
                            service.deleteAlarmMessages(sn, channelId, ids, MessageTypeHelper.MESSAGE_FILTER);
                        }
                    }
                    handler.obtainMessage(1).sendToTarget();
                } catch (CloudStatusException e) {
                    handler.obtainMessage(0, e.errorCode, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Reads the message groups of the header (personal, system, video): what 1, arg1 0, with the
     * list. The cloud server of this build keeps no such messages, so each comes with none.
     */
    public void setResultHandler(final MessageHandler handler) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageGroupInfo> groups = new ArrayList<>();
                for (MessageFlags.Type type : new MessageFlags.Type[]{MessageFlags.Type.UserPushMessage,
                        MessageFlags.Type.SystemMessage, MessageFlags.Type.VideoMessage}) {
                    MessageGroupInfo group = new MessageGroupInfo();
                    group.type = type;
                    group.content = "";
                    group.setLatestTime(0L);
                    groups.add(group);
                }
                handler.obtainMessage(1, 0, 0, groups).sendToTarget();
            }
        });
    }
}
