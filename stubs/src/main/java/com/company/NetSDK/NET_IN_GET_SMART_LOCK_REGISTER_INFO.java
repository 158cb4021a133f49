package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_GET_SMART_LOCK_REGISTER_INFO: the lock asked about.
public class NET_IN_GET_SMART_LOCK_REGISTER_INFO implements java.io.Serializable {
    public String szSerialNumber;
}
