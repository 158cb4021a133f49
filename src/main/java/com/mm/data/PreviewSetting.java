package com.mm.data;

import java.util.ArrayList;
import java.util.List;

/** The live-preview split and the local channel ids shown in it. */
public class PreviewSetting {
    private int split;
    private List<Integer> channelIds = new ArrayList<Integer>();

    public int getSplit() {
        return split;
    }

    public void setSplit(int split) {
        this.split = split;
    }

    public List<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds;
    }
}
