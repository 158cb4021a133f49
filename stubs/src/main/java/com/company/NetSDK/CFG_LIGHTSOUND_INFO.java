package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_LIGHTSOUND_INFO (config "LightSound"):
// the deterrence light and siren of a channel with a PIR sensor, switched on or off by hand.
public class CFG_LIGHTSOUND_INFO implements java.io.Serializable {
    public boolean bLightOn;
    public boolean bSoundOn;
}
