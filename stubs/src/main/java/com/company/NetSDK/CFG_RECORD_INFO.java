package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_RECORD_INFO: the fields the app reads and writes.
public class CFG_RECORD_INFO implements java.io.Serializable {
    public int nChannelID;
    public CFG_TIME_SECTION[][] stuTimeSection = Sections.cfg();
}
