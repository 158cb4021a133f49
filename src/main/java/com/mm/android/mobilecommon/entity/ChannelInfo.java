package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A channel of a cloud account device, with its cloud-storage state. Ownership and alarm status
 * use the cloud's codes, where 4 means owned by this account and alarm on.
 */
public class ChannelInfo implements Serializable {
    /** Cloud storage of the channel: never opened, opening failed, or open. */
    public enum OpenStatus { NoneOpen, Fail, Open }

    private final String name;
    private final int ownership;
    private final int alarmStatus;
    private final OpenStatus openStatus;

    public ChannelInfo(String name, int ownership, int alarmStatus, OpenStatus openStatus) {
        this.name = name;
        this.ownership = ownership;
        this.alarmStatus = alarmStatus;
        this.openStatus = openStatus;
    }

    public String getName() {
        return name;
    }

    public int getOwnership() {
        return ownership;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }

    public OpenStatus getOpenStatus() {
        return openStatus;
    }
}
