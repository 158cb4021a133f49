package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.DEVICE_NET_INFO_EX: the fields the app reads and writes.
public class DEVICE_NET_INFO_EX implements java.io.Serializable {
    public byte[] szIP = new byte[64];
    public byte[] szSerialNo = new byte[48];
    public byte[] szMac = new byte[40];
    public byte byInitStatus;
    public byte byPwdResetWay;
}
