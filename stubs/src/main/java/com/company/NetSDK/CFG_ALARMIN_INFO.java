package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_ALARMIN_INFO: the fields the app reads and writes.
public class CFG_ALARMIN_INFO implements java.io.Serializable {
    public int nChannelID;
    public boolean bEnable;
    public int nAlarmType;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = Sections.cfg();
}
