/*
 * Holds one device's settings and state as a Serializable bean, mostly plain fields with
 * accessors, plus a static check of serial numbers against known prefixes. DatabaseUpgrader reads
 * getIp, getPort, getPassword, getDeviceName and getDeviceId from instances that DeviceManager
 * returns, and passes changed instances back to DeviceManager.
 */
package com.mm.data;

import com.cloud.db.entity.DeviceEntity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private boolean supportPreview;
    private boolean hasVTO;
    private int deviceId;
    private String deviceName;
    private int deviceType;
    private String serialNumber;
    private int previewType;
    private int playbackType;
    private String ip;
    private String port;
    private String username;
    /**
     * Depending on the step, DatabaseUpgrader's password steps treat this value as plain text or
     * as the output of an older encoding. They write back the re-encrypted form through
     * DeviceManager.
     */
    private String password;
    private int channelNo;
    private int connectState;
    private boolean online;

    /**
     * Serializing a DeviceInfo writes this object too, so when it is non-null its class must be
     * serializable, or writeObject throws NotSerializableException.
     */
    private DeviceEntity entity;

    private int strategy;

    private boolean alarmEnabled;

	private boolean cloudLocal;

    private String uuid;
    private boolean multiPlay;
    /**
     * It has a getter but no setter here, so within this class it keeps its default of 0.
     */
    private int cloudSyncFlag;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isMultiPlay() {
        return multiPlay;
    }

    public void setMultiPlay(boolean multiPlay) {
        this.multiPlay = multiPlay;
    }

    /** 1 when the device was synchronized to the account's cloud device list. */
    public int getCloudSyncFlag() {
        return cloudSyncFlag;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

	public boolean isCloudLocal() {
		return cloudLocal;
	}

	public void setCloudLocal(boolean cloudLocal) {
		this.cloudLocal = cloudLocal;
	}

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public DeviceEntity getEntity() {
        return entity;
    }

    public void setEntity(DeviceEntity entity) {
        this.entity = entity;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getPreviewType() {
        return previewType;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public boolean isSupportPreview() {
        return supportPreview;
    }

    public void setSupportPreview(boolean supportPierview) {
        this.supportPreview = supportPierview;
    }

    public boolean hasVTO() {
        return hasVTO;
    }

    public void setHasVTO(boolean hasVTO) {
        this.hasVTO = hasVTO;
    }

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * These are compared against the serial after it is uppercased, so entries must be uppercase
     * to ever match.
     */
    public static final String[] snPrefixes = {
            "FHV",
		    "DNR",
    };

    /**
     * Accepts only a non-null serial of exactly 12 characters that starts, ignoring case, with an
     * entry of snPrefixes. Example: "fhv123456789" becomes "FHV123456789", which has length 12 and
     * prefix FHV, so the result is true. "DNR1234" fails the length test and returns false.
     */
    public static boolean isSerialPrefixValid(String serial) {
	    if (null == serial || serial.length() == 0)
		    return false;

	    serial = serial.toUpperCase();

	    int serialLen = serial.length();
	    if (12 != serialLen)
		    return false;

	    for (int i = 0; i < snPrefixes.length; i++) {
		    if (serial.startsWith(snPrefixes[i]))
			    return true;
	    }
	    return false;
    }
}
