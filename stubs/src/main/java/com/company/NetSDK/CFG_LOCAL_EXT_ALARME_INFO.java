package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO: the fields the app reads and writes.
public class CFG_LOCAL_EXT_ALARME_INFO implements java.io.Serializable {
    public boolean bEnable;
}
