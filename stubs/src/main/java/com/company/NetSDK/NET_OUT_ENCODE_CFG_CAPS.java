// Stand-in for the device SDK structure com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_OUT_ENCODE_CFG_CAPS implements java.io.Serializable {
    public NET_STREAM_CFG_CAPS stuMainFormatCaps = new NET_STREAM_CFG_CAPS();
    public NET_STREAM_CFG_CAPS stuExtraFormatCaps = new NET_STREAM_CFG_CAPS();
}
