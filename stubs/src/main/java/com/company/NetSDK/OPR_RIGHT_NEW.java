// Stand-in for the device SDK structure com.company.NetSDK.OPR_RIGHT_NEW: one right of a device.
package com.company.NetSDK;

public class OPR_RIGHT_NEW implements java.io.Serializable {
    public int dwID;
    public byte[] name = new byte[32];
}
