package com.company.NetSDK;

// Stand-in for a device SDK out-structure: the wireless parts paired with an alarm box.
public class NET_OUT_WIRELESS_DEVICE_LIST implements java.io.Serializable {
    public int nRetCount;
    public NET_WIRELESS_DEVICE_INFO[] stuDevices = new NET_WIRELESS_DEVICE_INFO[64];
}
