// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_SET_PIR_ALARM_PARAM: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_OUT_SET_PIR_ALARM_PARAM implements java.io.Serializable {
}
