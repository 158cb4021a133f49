// Stand-in for the device SDK structure com.company.NetSDK.NET_STREAM_CFG_CAPS: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_STREAM_CFG_CAPS implements java.io.Serializable {
    /** Bit n set: compression n (CFG_VIDEO_FORMAT.emCompression) is offered. */
    public int dwEncodeModeMask;
    public int nResolutionTypeNum;
    public NET_RESOLUTION_INFO[] stuResolutionTypes = new NET_RESOLUTION_INFO[64];
    public int nFPSMax;
    public int nMinBitRateOptions, nMaxBitRateOptions;
    /** H.264 profiles offered (CFG_VIDEO_FORMAT.emProfile values). */
    public int nH264ProfileRankNum;
    public int[] bH264ProfileRank = new int[4];
}
