package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_PIR_ALARM_INFO: the fields the app reads and writes.
public class NET_PIR_ALARM_INFO implements java.io.Serializable {
    public boolean bEnable;
    public NET_PIR_DETECT_WINDOW[] stDetectWindow = {new NET_PIR_DETECT_WINDOW()};
    public NET_PIR_LINK_INFO stPirLink = new NET_PIR_LINK_INFO();
}
