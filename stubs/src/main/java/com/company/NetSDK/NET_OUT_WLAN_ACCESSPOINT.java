package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT: the fields the app reads and writes.
public class NET_OUT_WLAN_ACCESSPOINT implements java.io.Serializable {
    public int nCount;
    public NET_WLAN_ACCESSPOINT_INFO[] stuInfo = new NET_WLAN_ACCESSPOINT_INFO[128];
}
