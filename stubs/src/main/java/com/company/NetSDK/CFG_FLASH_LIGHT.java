package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_FLASH_LIGHT: the fields the app reads and writes.
public class CFG_FLASH_LIGHT implements java.io.Serializable {
    public boolean bEnable;
    public CFG_TIME_SECTION[][] stuTimeSection = Sections.cfg();
}
