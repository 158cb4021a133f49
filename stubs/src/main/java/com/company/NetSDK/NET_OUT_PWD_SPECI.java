package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_PWD_SPECI: the fields the app reads and writes.
public class NET_OUT_PWD_SPECI implements java.io.Serializable {
    public int nMaxPwdLen, nMinPwdLen, nCombine;
    public byte[] szType = new byte[128];
    public byte[] szCharList = new byte[128];
}
