// Stand-in for the device SDK structure com.company.NetSDK.USER_MANAGE_INFO_NEW: the rights a device
// knows and its users with the rights each holds (by the rights' ids).
package com.company.NetSDK;

public class USER_MANAGE_INFO_NEW implements java.io.Serializable {
    public int dwRightNum;
    public OPR_RIGHT_NEW[] rightList = new OPR_RIGHT_NEW[0];
    public int dwUserNum;
    public USER_INFO_NEW[] userList = new USER_INFO_NEW[0];
}
