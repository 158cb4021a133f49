package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDK_MULTIPLAY_EN: the fields the app reads and writes.
public class SDK_MULTIPLAY_EN implements java.io.Serializable {
    public int nEnable;
}
