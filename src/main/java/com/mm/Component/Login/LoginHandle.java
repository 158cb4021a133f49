package com.mm.Component.Login;

/**
 * The result of a device login: the SDK handle (0 on failure) with the error code, and what the
 * device reported (channels, disks, alarm ports, type, login attempts left before it locks).
 */
public class LoginHandle {
    public long handle;
    public int errorCode;
    public String deviceId;
    public String serialNumber;
    public int channelNumber;
    public int diskNumber;
    public int alarmInNumber;
    public int alarmOutNumber;
    public int dvrType;
    public int leftLogTimes;
}
