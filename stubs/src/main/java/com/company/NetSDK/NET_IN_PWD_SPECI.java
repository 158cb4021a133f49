package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_PWD_SPECI: the MAC of the device asked.
public class NET_IN_PWD_SPECI implements java.io.Serializable {
    public byte[] szMac = new byte[40];
}
