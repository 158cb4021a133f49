package com.mm.android.service;

import android.os.Bundle;

import com.mm.android.direct.commonmodule.event.MessageEvent;

/** Opens pages of the main activity from anywhere by posting the events it routes. */
public class Router {
    /** Event of route(): the playback of a pushed alarm, with its bundle. */
    public static final String PUSH_PLAYBACK_ACTION = "message_push_playback_action";

    Router() {
    }

    /** A channel's alarm messages (the right pane), with the arguments of AlarmMessageFragment_pad. */
    public void openAlarmMessage(Bundle bundle) {
        bundle.putString("message_3page_flag_key", "message_cloud_alarm_message_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    /**
     * The recorded video of a pushed alarm: a local message ("Message", "ChannelID", "DeviceType",
     * "push_mode") or a stored push record ("msg", "pushType", "linkChannelNums", "is_from_notify").
     */
    public void route(Bundle bundle) {
        new MessageEvent(PUSH_PLAYBACK_ACTION, bundle).post();
    }
}
