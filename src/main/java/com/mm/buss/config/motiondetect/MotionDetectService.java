package com.mm.buss.config.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;

/** What the remote config list is told about motion detection configs. */
public final class MotionDetectService {
    public interface MotionDetectCallback {
        void onGetMotionConfig(int errorID, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info);

        void onDetectConfigSaved(int errorCode);
    }

    private MotionDetectService() {
    }
}
