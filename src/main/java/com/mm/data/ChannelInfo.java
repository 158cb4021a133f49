package com.mm.data;

import java.io.Serializable;

/** One channel of a device: a row of the channels table (cloud channels come from ChannelEntity). */
public class ChannelInfo implements Serializable {
    private int id;
    private int deviceId;
    private int num;
    private String name;
    private int linkId = -1;
    private boolean callChannel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    /** A channel of a door station that calls the app. */
    public boolean isCallChannel() {
        return callChannel;
    }

    public void setCallChannel(boolean callChannel) {
        this.callChannel = callChannel;
    }
}
