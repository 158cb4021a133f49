package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDK_HARDDISK_STATE: the fields the app reads and writes.
public class SDK_HARDDISK_STATE implements java.io.Serializable {
    public int dwDiskNum;
    public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[256];
}
