package com.mm.buss.commonmodule.push;

import com.company.NetSDK.INetSDK;
import com.mm.push.PushInfo;

/** Writes this phone's push registration (PushInfo) to a logged-in device. */
public class PushConfigManager {
    /** The device config that holds the push registration. */
    public static final String PUSH_CONFIG = "MobilePushNotification";
    private static PushConfigManager instance;

    public static synchronized PushConfigManager getInstance() {
        if (instance == null) {
            instance = new PushConfigManager();
        }
        return instance;
    }

    /** False when the login failed (handle 0) or the device refused the config. */
    public boolean setPushConfig(long handle, PushInfo info) {
        return handle != 0 && INetSDK.SetNewDevConfig(handle, PUSH_CONFIG, -1, info, null, null, 5000);
    }
}
