package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO: the fields the app reads and writes.
public class NET_CFG_ARMSCHEDULE_INFO implements java.io.Serializable {
    public SDK_TSECT[][] stuTimeSection = Sections.sdk();
}
