package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A device of the cloud account, keyed by its serial (SN) code. Ownership and alarm status use the
 * cloud's codes, where 4 means owned by this account and alarm on.
 */
public class DeviceInfo implements Serializable {
    /** Models that the message list draws with a fixed cover or treats as an alarm box. */
    public enum DeviceModel { BOX, SAM1000, AD2 }

    private final String snCode;
    private final String name;
    private final DeviceModel deviceModel;
    private final int ownership;
    private final int alarmStatus;

    public DeviceInfo(String snCode, String name, DeviceModel deviceModel, int ownership, int alarmStatus) {
        this.snCode = snCode;
        this.name = name;
        this.deviceModel = deviceModel;
        this.ownership = ownership;
        this.alarmStatus = alarmStatus;
    }

    public String getSnCode() {
        return snCode;
    }

    public String getName() {
        return name;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public int getOwnership() {
        return ownership;
    }

    public int getAlarmStatus() {
        return alarmStatus;
    }
}
