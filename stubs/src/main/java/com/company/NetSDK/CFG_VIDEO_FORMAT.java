package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_VIDEO_FORMAT: the fields the app reads and writes.
public class CFG_VIDEO_FORMAT implements java.io.Serializable {
    public int emCompression;
    public boolean abProfile;
    public int emProfile;
    public int nWidth, nHeight;
    public int emBitRateControl;
    public int nBitRate;
    public float nFrameRate;
    public int emImageQuality;
}
