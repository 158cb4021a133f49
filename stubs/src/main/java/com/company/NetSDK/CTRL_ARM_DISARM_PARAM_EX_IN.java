package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN: the fields the app reads and writes.
public class CTRL_ARM_DISARM_PARAM_EX_IN implements java.io.Serializable {
    public int emState;
    public int emSceneMode;
    public String szDevPwd;
    public String szDevID;
}
