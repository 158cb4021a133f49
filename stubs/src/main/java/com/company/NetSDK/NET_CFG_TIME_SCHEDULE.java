package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_CFG_TIME_SCHEDULE: the fields the app reads and writes.
public class NET_CFG_TIME_SCHEDULE implements java.io.Serializable {
    public SDK_TSECT[][] stuTimeSection = Sections.sdk();
}
