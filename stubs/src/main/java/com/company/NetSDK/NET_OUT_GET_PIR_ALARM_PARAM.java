package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM: the fields the app reads and writes.
public class NET_OUT_GET_PIR_ALARM_PARAM implements java.io.Serializable {
    public NET_PIR_ALARM_INFO stPirAlarmInfo = new NET_PIR_ALARM_INFO();
}
