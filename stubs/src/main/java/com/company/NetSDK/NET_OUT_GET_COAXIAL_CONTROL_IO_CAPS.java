package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS: the fields the app reads and writes.
public class NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS implements java.io.Serializable {
    public boolean bSupportControlLight;
}
