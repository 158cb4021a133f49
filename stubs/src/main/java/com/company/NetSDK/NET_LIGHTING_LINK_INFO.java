package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_LIGHTING_LINK_INFO: the fields the app reads and writes.
public class NET_LIGHTING_LINK_INFO implements java.io.Serializable {
    public int emLightLinkType;
    public int nLightDuration;
}
