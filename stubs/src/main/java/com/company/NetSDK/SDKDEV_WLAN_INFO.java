package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.SDKDEV_WLAN_INFO: the Wi-Fi network a device is to join.
public class SDKDEV_WLAN_INFO implements java.io.Serializable {
    public boolean bEnable;
    public byte[] szSSID = new byte[36];
    public byte[] szKeys = new byte[128];
    public int nAuthMode, nEncrAlgr;
}
