package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_COMMGLOBAL_INFO: the alarm box's
// global arming config, with room for the given number of scenes.
public class CFG_COMMGLOBAL_INFO implements java.io.Serializable {
    public boolean bEnable;
    public int emCurrentScene;
    public CFG_SCENE_INFO[] stuScense;

    public CFG_COMMGLOBAL_INFO(int sceneCount) {
        stuScense = new CFG_SCENE_INFO[sceneCount];
        for (int i = 0; i < sceneCount; i++) {
            stuScense[i] = new CFG_SCENE_INFO();
        }
    }
}
