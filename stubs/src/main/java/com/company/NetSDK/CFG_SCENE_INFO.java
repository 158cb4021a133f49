package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_SCENE_INFO: the fields the app reads and writes.
public class CFG_SCENE_INFO implements java.io.Serializable {
    public int emName;
    public int nAlarmInChannelsCount, nRetAlarmInChannelsCount;
    public int[] pnAlarmInChannels = new int[64];
}
