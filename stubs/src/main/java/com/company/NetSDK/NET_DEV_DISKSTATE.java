package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_DEV_DISKSTATE: the fields the app reads and writes.
public class NET_DEV_DISKSTATE implements java.io.Serializable {
    public int dwVolume, dwFreeSpace;
    public byte dwStatus;
    public byte bDiskNum;
}
