package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_TIME_SECTION: the fields the app reads and writes.
public class CFG_TIME_SECTION implements java.io.Serializable {
    public int dwRecordMask;
    public int nBeginHour, nBeginMin, nBeginSec;
    public int nEndHour, nEndMin, nEndSec;
}
