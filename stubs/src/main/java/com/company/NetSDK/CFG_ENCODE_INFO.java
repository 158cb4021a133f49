package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_ENCODE_INFO: the fields the app reads and writes.
public class CFG_ENCODE_INFO implements java.io.Serializable {
    public CFG_VIDEOENC_OPT[] stuMainStream = {new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT()};
    public CFG_VIDEOENC_OPT[] stuExtraStream = {new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT()};
}
