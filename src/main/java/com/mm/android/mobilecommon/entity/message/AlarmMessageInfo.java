/*
 * Holds one row of the message center as plain fields filled through setters. Each row carries
 * which source it is (device serial, channel id and source kind), the details of that source's
 * newest alarm, and how many alarms are unread. getUnreadKey joins the three identifying fields
 * into one string, so the unread count can be looked up per source.
 */
package com.mm.android.mobilecommon.entity.message;

/**
 * One row of the message center: a message source (a device channel, a linked accessory or an
 * alarm box zone) with its newest alarm and its count of unread alarms.
 */
public class AlarmMessageInfo {
    /** The kind of source; stored and compared by ordinal. */
    public enum MessageSourceType { Channel, Ap, BoxChild }

    private String snCode;
    private long messageId;
    private String channelId;
    private int channelNo;
    private String channelName;
    private String deviceType;
    private String title;
    private String content;
    private String type;
    private String eventSource;
    private String thumbUrl;
    /**
     * Holds the ordinal of a MessageSourceType rather than the enum itself: 0 is Channel, 1 is Ap
     * and 2 is BoxChild. Reordering the enum would change what stored values mean.
     */
    private int sourceType;
    private long time;
    private String timeText;
    /**
     * Not derived from any other field here; it stays 0 until setUnreadCount is called.
     */
    private int unreadCount;

    /** The key of this source's unread count: snCode$channelId$sourceType. */
    public String getUnreadKey() {
        // Built by plain string concatenation, so a null part becomes the text null. For example,
        // snCode SN1, channelId 3 and sourceType 2 give SN1$3$2. Two rows with the same serial and
        // channel but a different source kind get different keys.
        return snCode + "$" + channelId + "$" + sourceType;
    }

    public String getSnCode() {
        return snCode;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventSource() {
        return eventSource;
    }

    public void setEventSource(String eventSource) {
        this.eventSource = eventSource;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
