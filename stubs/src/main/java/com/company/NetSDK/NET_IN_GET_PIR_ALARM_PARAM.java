// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_GET_PIR_ALARM_PARAM: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_IN_GET_PIR_ALARM_PARAM implements java.io.Serializable {
    public int nChannel;
}
