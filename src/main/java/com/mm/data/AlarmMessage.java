/*
 * Holds one pushed alarm. Every field is fixed at construction except the read flag, which setRead
 * changes afterwards. The constructor takes read before deviceName, unlike the field order, so
 * callers must follow the constructor's order.
 */
package com.mm.data;

import java.io.Serializable;

/** An alarm event that an alarm box pushed: a row of the messages table. */
public class AlarmMessage implements Serializable {
    private final int id;
    private final String serialNumber;
    private final String deviceIp;
    private final int channelIndex;
    private final String type;
    private final String time;
    private final String deviceName;
    /**
     * The only field that is not final. setRead changes it in place, so every holder of this
     * object sees the change.
     */
    private boolean read;

    /**
     * Stores the values as given; none of them is checked or converted.
     */
    public AlarmMessage(int id, String serialNumber, String deviceIp, int channelIndex, String type, String time,
                        boolean read, String deviceName) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.deviceIp = deviceIp;
        this.channelIndex = channelIndex;
        this.type = type;
        this.time = time;
        this.read = read;
        this.deviceName = deviceName;
    }

    public int getId() {
        return id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    /** The alarm input channel of the box, from 0. */
    public int getChannelIndex() {
        return channelIndex;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
