package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_TIME: the fields the app reads and writes.
public class NET_TIME implements java.io.Serializable {
    public int dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond;
}
