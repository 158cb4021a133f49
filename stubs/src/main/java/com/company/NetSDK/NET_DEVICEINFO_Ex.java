package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_DEVICEINFO_Ex: what a login
// reports about the device.
public class NET_DEVICEINFO_Ex implements java.io.Serializable {
    public byte[] sSerialNumber = new byte[48];
    public int nAlarmInPortNum, nAlarmOutPortNum, nDiskNum, nDVRType, nChanNum;
    public byte byLeftLogTimes;
}
