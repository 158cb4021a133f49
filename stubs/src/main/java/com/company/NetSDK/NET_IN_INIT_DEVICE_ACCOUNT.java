package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT: the fields the app reads and writes.
public class NET_IN_INIT_DEVICE_ACCOUNT implements java.io.Serializable {
    public byte[] szMac = new byte[40];
    public byte[] szUserName = new byte[128];
    public byte[] szPwd = new byte[128];
    public byte[] szCellPhone = new byte[32];
    public byte[] szMail = new byte[64];
    public byte byInitStatus;
    public byte byPwdResetWay;
}
