package com.mm.buss.config.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;

/** What a blind detection page is told when a config read finishes. */
public final class BlindDetectGetListener {
    public interface Callback {
        void onGetResult(int result, LoginHandle handle, int outputNum, CFG_SHELTER_INFO info);
    }

    private BlindDetectGetListener() {
    }
}
