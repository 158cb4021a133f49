// Stand-in for the device SDK structure com.company.NetSDK.NET_EXALARMCHANNELS: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_EXALARMCHANNELS implements java.io.Serializable {
    public int nExAlarmInCount, nExAlarmOutCount;
    public int[] nExAlarmInChannel = new int[64];
    public int[] nExAlarmOutChannel = new int[64];
}
