// Stand-in for the device SDK structure com.company.NetSDK.AV_CFG_ChannelName: the fields the app reads and writes.
package com.company.NetSDK;

public class AV_CFG_ChannelName implements java.io.Serializable {
    public byte[] szName = new byte[64];
}
