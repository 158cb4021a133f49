package com.company.NetSDK;

// Stand-in for the device SDK callback com.company.NetSDK.CB_fSearchDevicesCB: one found device.
public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX info);
}
