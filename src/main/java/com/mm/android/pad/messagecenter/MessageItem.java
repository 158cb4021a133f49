package com.mm.android.pad.messagecenter;

/**
 * A stored push record as a row of the local push list (PushMessageLoader builds it). The record
 * itself is rawMessage ("::" fields, see PushMessageManager); key is the preference key it is kept
 * under, deviceId the device (cloud ids offset by 1000000), channel its channel from 1, type the
 * alarm type and typeName its text, deviceName "device - channel", time "yyyy-MM-dd HH:mm:ss",
 * alarmId the push id that names its picture folder, readState "1" once read, pushType the kind
 * of push (0 with a picture to fetch, 1 stored, 2 and 3 shown at once) and channelMask the
 * channels ("1,3", from 0) of an alarm on several, if any.
 */
public class MessageItem {
    public String key;
    public String deviceId;
    public String channel;
    public String channelId;
    public String type;
    public String typeName;
    public String deviceName;
    public String cameraName;
    public String time;
    public String alarmId;
    public String readState;
    public String pushType;
    public String channelMask;
    public String flag;
    public String segment10;
    public String segment11;
    public String segment12;
    public String rawMessage;
}
