// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_IN_ENCODE_CFG_CAPS implements java.io.Serializable {
    public int nChannelId;
    /** The config the capabilities are asked for: they depend on the chosen compression and size. */
    public CFG_ENCODE_INFO stuEncode = new CFG_ENCODE_INFO();
}
