package com.company.NetSDK;

// Stand-in for the device SDK structure of an alarm box's sound config: the level the app reads
// and writes (1 off, 2 middle, 3 high; a box starts at high).
public class CFG_SOUND_INFO implements java.io.Serializable {
    public int nLevel = 3;
}
