package com.mm.android.direct.alarm.eventmanager;

import com.mm.data.AlarmMessage;

/** An alarm box event in the local push list: the stored message and the name of its part (zone). */
public class AlarmEvent {
    private AlarmMessage message;
    private String channelName;

    public AlarmMessage getMessage() {
        return message;
    }

    public void setMessage(AlarmMessage message) {
        this.message = message;
    }

    /** The part's name, or null when the box's parts are not known in this run. */
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
