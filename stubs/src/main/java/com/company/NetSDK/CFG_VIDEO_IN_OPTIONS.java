package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_VIDEO_IN_OPTIONS (config
// "VideoInOptions"): a channel's picture orientation. nRotate90: 0 none, 1 clockwise, 2 anticlockwise.
public class CFG_VIDEO_IN_OPTIONS implements java.io.Serializable {
    public boolean bMirror;
    public boolean bFlip;
    public int nRotate90;
}
