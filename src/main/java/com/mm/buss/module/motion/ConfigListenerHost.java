package com.mm.buss.module.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.data.DeviceInfo;

/**
 * Stores the motion detection config (with its detect regions) that a light page edited; the
 * callback gets onSaveMotionConfigResult with 0 or the error code.
 */
public class ConfigListenerHost {
    public interface DetectCallback {
        void onSaveMotionConfigResult(int result);
    }

    private final DeviceInfo device;
    private final int channel;
    private final CFG_MOTION_INFO info;
    private final DetectCallback callback;

    public ConfigListenerHost(DeviceInfo device, int channel, CFG_MOTION_INFO info, DetectCallback callback) {
        this.device = device;
        this.channel = channel;
        this.info = info;
        this.callback = callback;
    }

    public void execute() {
        new SetMotionInfoTask(device, channel, info, new SetMotionInfoTask.SaveListener() {
            @Override
            public void onSaveResult(int result) {
                callback.onSaveMotionConfigResult(result);
            }
        }).execute();
    }
}
