package com.android.dahua.dhplaycomponent.windowcomponent.entity;

/** The images a cell asks its IResource for: its three buttons and the ten gesture overlays. */
public enum ResourceType {
    Open_Image,
    Reflash_Image,
    Replay_Image,
    Cloud_InImage,
    Cloud_OutImage,
    Cloud_UpImage,
    Cloud_DownImage,
    Cloud_LeftImage,
    Cloud_RightImage,
    Cloud_LeftUpImage,
    Cloud_RightUpImage,
    Cloud_LeftDownImage,
    Cloud_RightDownImage
}
