package com.company.NetSDK;

// Stand-in for the device SDK callback com.company.NetSDK.CB_fDownLoadPosCallBack: download
// progress (total and downloaded size; -1 when done).
public interface CB_fDownLoadPosCallBack {
    void invoke(long lPlayHandle, int nTotalSize, int nDownLoadSize);
}
