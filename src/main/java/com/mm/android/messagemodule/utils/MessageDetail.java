package com.mm.android.messagemodule.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud alarm as a push carries it (JSON): the device serial "sn", the message id "msgId", the
 * source "cid" (a channel number, or an accessory id when "ap" is true), the names "deviceName"
 * and "channelName", the alarm type "type", a "title", the picture "pic" and the time "time"
 * (seconds).
 */
public class MessageDetail {
    private String snCode;
    private long messageId;
    private String channelId;
    private String channelName;
    private String deviceName;
    private String title;
    private String image;
    private String content;
    private boolean ap;
    private long time;

    public String getSnCode() {
        return snCode;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getChannelId() {
        return channelId;
    }

    /** The channel number of a channel source; 0 for an accessory or an id that is not a number. */
    public int getChannelNo() {
        try {
            return ap ? 0 : Integer.parseInt(channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getChannelName() {
        return channelName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    /** The alarm type. */
    public String getContent() {
        return content;
    }

    public boolean isAp() {
        return ap;
    }

    public long getTime() {
        return time;
    }

    public static class Parser {
        private final String text;

        public Parser(String text) {
            this.text = text;
        }

        public MessageDetail parse() throws JSONException {
            JSONObject o = new JSONObject(text);
            MessageDetail d = new MessageDetail();
            d.snCode = o.getString("sn");
            d.messageId = o.optLong("msgId");
            d.channelId = o.optString("cid", "0");
            d.channelName = o.optString("channelName");
            d.deviceName = o.optString("deviceName");
            d.title = o.optString("title");
            d.image = o.optString("pic");
            d.content = o.optString("type");
            d.ap = o.optBoolean("ap");
            d.time = o.optLong("time");
            return d;
        }
    }
}
