package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_PIR_DETECT_WINDOW: the fields the app reads and writes.
public class NET_PIR_DETECT_WINDOW implements java.io.Serializable {
    public int nRegionRow = 18, nRegionCol = 22;
    public int nSensitive;
    public byte[][] byRegion = new byte[32][32];
}
