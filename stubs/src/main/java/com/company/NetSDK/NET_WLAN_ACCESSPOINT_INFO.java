package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO: the fields the app reads and writes.
public class NET_WLAN_ACCESSPOINT_INFO implements java.io.Serializable {
    public byte[] szSSID = new byte[36];
    public int nAuthMode, nEncrAlgr;
}
