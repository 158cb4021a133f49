package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_WIRELESS_DEVICE_INFO: the fields the app reads and writes.
public class NET_WIRELESS_DEVICE_INFO implements java.io.Serializable {
    public byte[] szSerialNumber = new byte[32];
    /** The alarm input the part reports on. */
    public int nAlarmInChannel;
    public int emOnlineState;
    public int emPowerState;
}
