package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.TRIGGER_MODE_CONTROL: the fields the app reads and writes.
public class TRIGGER_MODE_CONTROL implements java.io.Serializable {
    public short index;
    public short mode;
}
