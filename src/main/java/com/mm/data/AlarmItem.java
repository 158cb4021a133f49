/*
 * Serializable bean for one alarm box part, with one getter and setter per field and no logic.
 * AlarmDataManager keys parts by deviceSn and then serialNumber. It matches alarmChannel to find
 * the part behind an alarm input. It carries name and linkChannelId over when a part is read
 * again.
 */
package com.mm.data;

import java.io.Serializable;

/**
 * A part (zone detector) of an alarm box: its own serial, the serial and id of its box, the alarm
 * input channel it reports on and the local channel it is linked to (0 when none).
 */
public class AlarmItem implements Serializable {
    private String id;
    private String name;
    private int type;
    /**
     * The key of the part within its box in AlarmDataManager. Two items with the same value
     * replace each other there.
     */
    private String serialNumber;
    /**
     * The key of the box in AlarmDataManager's outer map.
     */
    private String deviceSn;
    /**
     * Compared by AlarmDataManager.getDeviceParts to collect the parts of one device across all
     * boxes.
     */
    private int deviceId;
    /**
     * Matched by AlarmDataManager.getAlarmItem against an alarm input channel; the first part that
     * matches wins.
     */
    private int alarmChannel;
    /**
     * Kept across re-reads by AlarmDataManager.addParts, as name is, so a fresh read does not lose
     * the link.
     */
    private int linkChannelId;
    private String location;
    private int mode;
    private boolean enabled;
    private boolean alarmEnable;
    private boolean lowPower;
    private boolean online;
    private boolean checked;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getDeviceSn() { return deviceSn; }
    public void setDeviceSn(String deviceSn) { this.deviceSn = deviceSn; }
    public int getDeviceId() { return deviceId; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
    public int getAlarmChannel() { return alarmChannel; }
    public void setAlarmChannel(int alarmChannel) { this.alarmChannel = alarmChannel; }
    public int getLinkChannelId() { return linkChannelId; }
    public void setLinkChannelId(int linkChannelId) { this.linkChannelId = linkChannelId; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isAlarmEnable() { return alarmEnable; }
    public void setAlarmEnable(boolean alarmEnable) { this.alarmEnable = alarmEnable; }
    public boolean isLowPower() { return lowPower; }
    public void setLowPower(boolean lowPower) { this.lowPower = lowPower; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
