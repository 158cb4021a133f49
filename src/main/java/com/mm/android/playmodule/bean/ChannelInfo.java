package com.mm.android.playmodule.bean;

/**
 * The channel a play window shows: the app's channel id (cloud channels offset by 1000000), its
 * number on the device, its name, and the device's id and serial.
 */
public class ChannelInfo {
    private int id;
    private int num;
    private String name;
    private int deviceId;
    private String sn;

    public ChannelInfo(int id, int num, String name, int deviceId, String sn) {
        this.id = id;
        this.num = num;
        this.name = name;
        this.deviceId = deviceId;
        this.sn = sn;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getSn() {
        return sn;
    }
}
