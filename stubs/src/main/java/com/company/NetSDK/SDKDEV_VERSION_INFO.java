package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDKDEV_VERSION_INFO: the fields the app reads and writes.
public class SDKDEV_VERSION_INFO implements java.io.Serializable {
    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[128];
}
