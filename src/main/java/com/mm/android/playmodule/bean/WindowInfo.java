package com.mm.android.playmodule.bean;

/**
 * What a play window holds, as the favorite code reads it: the key of its channel. The key is the
 * app's channel id as text, the number that favorite groups store.
 */
public class WindowInfo {
    private final String channelNum;

    public WindowInfo(String channelNum) {
        this.channelNum = channelNum;
    }

    public String getChannelNum() {
        return channelNum;
    }
}
