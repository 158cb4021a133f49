package com.mm.android.messagemodule.ui.activity;

/**
 * The arguments of a channel's alarm message page (on the tablet, AlarmMessageFragment_pad): the
 * device serial, the source (channel or accessory id) and an event type to search for.
 */
public final class AlarmMessageFragment {
    public static final String KEY_DEVICE_SN = "device_sn";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_SEARCH_EVENT_TYPE = "search_event_type";

    private AlarmMessageFragment() {
    }
}
