package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_TIME_SCHEDULE: the fields the app reads and writes.
public class CFG_TIME_SCHEDULE implements java.io.Serializable {
    public CFG_TIME_SECTION[][] stuTimeSection = Sections.cfg();
}
