/*
 * An immutable value for one push subscription. Every field is final and set once by the
 * constructor, with only getters and no checks on the values.
 */
package com.mm.data;

/** A push subscription of one channel of a device: a row of the pushs table. */
public class AlarmRecord {
    private final int channelId;
    private final int deviceId;
    private final String uuid;
    private final String type;
    private final int pushType;
    private final long time;

    /**
     * Takes the channel id before the device id. Both are ints, so swapping them still compiles.
     */
    public AlarmRecord(int channelId, int deviceId, String uuid, String type, int pushType, long time) {
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.uuid = uuid;
        this.type = type;
        this.pushType = pushType;
        this.time = time;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public int getPushType() {
        return pushType;
    }

    public long getTime() {
        return time;
    }
}
