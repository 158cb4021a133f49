package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_SMARTTRACK_INFO (config "SmartTrack"):
// whether a channel follows moving objects by itself.
public class CFG_SMARTTRACK_INFO implements java.io.Serializable {
    public boolean bEnable;
}
