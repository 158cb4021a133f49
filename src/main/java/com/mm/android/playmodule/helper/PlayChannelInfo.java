package com.mm.android.playmodule.helper;

/**
 * A channel shown in a play window, as the saved layout keeps it: the app's channel id as text
 * (cloud channels offset by 1000000), the device serial and the channel number on the device.
 */
public class PlayChannelInfo {
    private final String id;
    private final String sn;
    private final int channelNum;

    public PlayChannelInfo(String id, String sn, int channelNum) {
        this.id = id;
        this.sn = sn;
        this.channelNum = channelNum;
    }

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public int getChannelNum() {
        return channelNum;
    }
}
