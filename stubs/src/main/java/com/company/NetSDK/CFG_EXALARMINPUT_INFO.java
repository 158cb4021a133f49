package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_EXALARMINPUT_INFO: the fields the app reads and writes.
public class CFG_EXALARMINPUT_INFO implements java.io.Serializable {
    public CFG_ALARMIN_INFO stuAlarmIn = new CFG_ALARMIN_INFO();
}
