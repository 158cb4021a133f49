/*
 * Carries the fields of one local device as a value that cannot change. One public constructor is
 * for a channel device and the other for an alarm box, and both pass to one private constructor
 * that sets every field. Fields the chosen kind does not use are left at null or 0.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * A local device's fields sent to the cloud account to keep its cloud copy in step after an edit.
 * Channel devices send their stream settings; alarm boxes send their extra, location and
 * description texts instead.
 */
public class DeviceParams implements Serializable {
    /**
     * userName and username are separate fields: the first constructor argument goes to userName,
     * while username sits next to password.
     */
    private final String userName;
    private final int channelCount;
    private final int deviceType;
    private final int strategy;
    private final String ip;
    private final String port;
    private final String username;
    private final String password;
    private final String deviceName;
    private final int previewType;
    private final int playbackType;
    private final String extra;
    private final String location;
    private final String description;
    private final int isShared;
    private final String sn;
    private final String ability;

    /** A channel device (strategy 0 or 1). */
    public DeviceParams(String userName, int channelCount, int strategy, String ip, String port, String username,
                        String password, String deviceName, int deviceType, int previewType, int playbackType,
                        int isShared, String sn, String ability) {
        this(userName, channelCount, deviceType, strategy, ip, port, username, password, deviceName, previewType,
                playbackType, null, null, null, isShared, sn, ability);
    }

    /** An alarm box (strategy 2). */
    public DeviceParams(String userName, int deviceType, int strategy, String ip, String port, String username,
                        String password, String deviceName, String extra, String location, String description,
                        int isShared, String sn, String ability) {
        this(userName, 0, deviceType, strategy, ip, port, username, password, deviceName, 0, 0, extra, location,
                description, isShared, sn, ability);
    }

    private DeviceParams(String userName, int channelCount, int deviceType, int strategy, String ip, String port,
                         String username, String password, String deviceName, int previewType, int playbackType,
                         String extra, String location, String description, int isShared, String sn, String ability) {
        this.userName = userName;
        this.channelCount = channelCount;
        this.deviceType = deviceType;
        this.strategy = strategy;
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.deviceName = deviceName;
        this.previewType = previewType;
        this.playbackType = playbackType;
        this.extra = extra;
        this.location = location;
        this.description = description;
        this.isShared = isShared;
        this.sn = sn;
        this.ability = ability;
    }

    public String getUserName() { return userName; }
    public int getChannelCount() { return channelCount; }
    public int getDeviceType() { return deviceType; }
    public int getStrategy() { return strategy; }
    public String getIp() { return ip; }
    public String getPort() { return port; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getDeviceName() { return deviceName; }
    public int getPreviewType() { return previewType; }
    public int getPlaybackType() { return playbackType; }
    public String getExtra() { return extra; }
    public String getLocation() { return location; }
    public String getDescription() { return description; }
    public int getIsShared() { return isShared; }
    public String getSn() { return sn; }
    public String getAbility() { return ability; }
}
