/*
 * Holds one message as a value whose identity, time, text and thumbnail fields are fixed in the
 * constructor. Read state, boundary flag and the device and channel fields are set afterwards
 * through setters. Until then the read state is Unread, the boundary flag is 0 and the device and
 * channel fields are null.
 */
package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/**
 * One alarm message of a source, as listed and cached by the alarm message pages. The time is in
 * seconds. The boundary flag marks the first and last message of a cached run.
 */
public class AlarmMessage implements Serializable {
    private final long id;
    private final long time;
    private final String type;
    private final String title;
    private final String eventSource;
    private final String thumbUrl;
    private final boolean peripheral;
    /**
     * New messages start unread; setReadState is the only way to change this.
     */
    private MessageFlags.MessageReadState readState = MessageFlags.MessageReadState.Unread;
    /**
     * 0 until setBoundaryFlag is called.
     */
    private int boundaryFlag;
    /**
     * Device and channel fields are not in the constructor, so a message read before they are set
     * gives null.
     */
    private String deviceId;
    private String channelId;
    private String channelName;
    private String deviceType;

    public AlarmMessage(long id, long time, String type, String title, String eventSource, String thumbUrl,
                        boolean peripheral) {
        this.id = id;
        this.time = time;
        this.type = type;
        this.title = title;
        this.eventSource = eventSource;
        this.thumbUrl = thumbUrl;
        this.peripheral = peripheral;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getEventSource() {
        return eventSource;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /** True for a message of an accessory linked to the device, which has a detail page. */
    public boolean isPeripheral() {
        return peripheral;
    }

    public MessageFlags.MessageReadState getReadState() {
        return readState;
    }

    public void setReadState(MessageFlags.MessageReadState readState) {
        this.readState = readState;
    }

    public int getBoundaryFlag() {
        return boundaryFlag;
    }

    public void setBoundaryFlag(int boundaryFlag) {
        this.boundaryFlag = boundaryFlag;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
