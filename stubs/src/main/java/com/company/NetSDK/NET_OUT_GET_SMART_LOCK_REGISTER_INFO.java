package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO: the users registered on a smart lock.
public class NET_OUT_GET_SMART_LOCK_REGISTER_INFO implements java.io.Serializable {
    public int nRetCount;
    public NET_SMART_LOCK_REGISTER_INFO[] stuRegisterInfo = new NET_SMART_LOCK_REGISTER_INFO[32];
}
