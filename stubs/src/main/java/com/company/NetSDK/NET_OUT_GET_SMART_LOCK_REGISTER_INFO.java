package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO: the fields the app reads and writes.
public class NET_OUT_GET_SMART_LOCK_REGISTER_INFO implements java.io.Serializable {
}
