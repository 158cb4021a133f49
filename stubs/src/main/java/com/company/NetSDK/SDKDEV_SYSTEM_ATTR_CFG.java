package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG: the fields the app reads and writes.
public class SDKDEV_SYSTEM_ATTR_CFG implements java.io.Serializable {
    public byte byDevType;
}
