package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.ALARM_CONTROL: the fields the app reads and writes.
public class ALARM_CONTROL implements java.io.Serializable {
    public short index;
    public short state;
}
