package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_MOTION_INFO: the fields the app reads and writes.
public class CFG_MOTION_INFO implements java.io.Serializable {
    public int nChannelID;
    public boolean bEnable;
    public int nSenseLevel;
    public int nMotionRow = 18, nMotionCol = 22;
    public byte[][] byRegion = new byte[32][32];
    public boolean abDetectRegion;
    public CFG_MOTION_REGION[] stuRegion = {new CFG_MOTION_REGION(), new CFG_MOTION_REGION(), new CFG_MOTION_REGION(), new CFG_MOTION_REGION()};
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = Sections.cfg();
}
