package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_VIDEOCOLOR_INFO (config "VideoColor"):
// a channel's picture colour, each value 0..100 (50 is the device default).
public class CFG_VIDEOCOLOR_INFO implements java.io.Serializable {
    public int nBrightness = 50;
    public int nContrast = 50;
    public int nHue = 50;
    public int nSaturation = 50;
}
