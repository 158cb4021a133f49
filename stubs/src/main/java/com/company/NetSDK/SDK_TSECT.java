package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDK_TSECT: the fields the app reads and writes.
public class SDK_TSECT implements java.io.Serializable {
    public int bEnable;
    public int iBeginHour, iBeginMin, iBeginSec;
    public int iEndHour, iEndMin, iEndSec;
}
