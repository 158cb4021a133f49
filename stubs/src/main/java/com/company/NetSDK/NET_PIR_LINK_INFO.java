package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_PIR_LINK_INFO: the fields the app reads and writes.
public class NET_PIR_LINK_INFO implements java.io.Serializable {
    public int nRecordLatch;
    public int nDejitter;
    public boolean bRecordEnable;
    public NET_LIGHTING_LINK_INFO stLightingLink = new NET_LIGHTING_LINK_INFO();
    public NET_CFG_TIME_SCHEDULE stTimeShecule = new NET_CFG_TIME_SCHEDULE();
}
