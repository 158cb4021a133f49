package com.mm.android.messagemodule.helper;

import java.util.List;

import rx.Subscriber;

/** Hands the message pages what the cache holds for a source and day, and marks messages read. */
public class MessageLoader {
    /** Emits the cached messages of the range (newest first) to the subscriber, in the caller's thread. */
    public void loadMessages(int msgType, String deviceId, String channelId, String startTime, String endTime, Subscriber subscriber) {
        try {
            subscriber.onNext(MessageDataManager.getInstance().getMessages(msgType, deviceId, channelId, startTime, endTime));
            subscriber.onCompleted();
        } catch (RuntimeException e) {
            subscriber.onError(e);
        }
    }

    public void markAsRead(int msgType, List<Long> ids) {
        MessageDataManager.getInstance().markAsRead(msgType, ids);
    }
}
