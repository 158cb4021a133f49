package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_MOTION_REGION: the fields the app reads and writes.
public class CFG_MOTION_REGION implements java.io.Serializable {
    public int nMotionRow, nMotionCol;
    public int nSenseLevel;
    public byte[][] byRegion = new byte[32][32];
}
