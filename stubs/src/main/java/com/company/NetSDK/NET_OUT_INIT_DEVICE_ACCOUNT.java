package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT: the fields the app reads and writes.
public class NET_OUT_INIT_DEVICE_ACCOUNT implements java.io.Serializable {
}
