package com.mm.android.mobilecommon.entity.message;

/**
 * A message group of the message center header (personal, system, video, nice day): the last
 * time the user read it (ms) and the time of its newest message (seconds).
 */
public class MessageGroupInfo {
    public MessageFlags.Type type;
    public String title;
    public String content;
    private long lastReadTime;
    private long latestTime;

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }
}
