package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX: the fields the app reads and writes.
public class CTRL_ARM_DISARM_PARAM_EX implements java.io.Serializable {
    public CTRL_ARM_DISARM_PARAM_EX_IN stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
}
