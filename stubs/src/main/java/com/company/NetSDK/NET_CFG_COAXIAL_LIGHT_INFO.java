package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO: the fields the app reads and writes.
public class NET_CFG_COAXIAL_LIGHT_INFO implements java.io.Serializable {
    public boolean bEnable;
    public SDK_TSECT[][] stuTimeSection = Sections.sdk();
}
