package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_FISHEYE_INFO (config "FishEye"):
// whether a fish-eye channel sends its dewarped picture.
public class CFG_FISHEYE_INFO implements java.io.Serializable {
    public boolean bEnable;
}
