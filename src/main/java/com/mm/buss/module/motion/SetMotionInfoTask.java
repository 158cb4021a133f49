/*
 * Hands the motion detection config of one channel to DeviceConfigIo.write under the MOTION_DETECT
 * key, then passes the written result to the save listener once DeviceConfigIo.isLive accepts it.
 * Each instance holds one fixed request in final fields.
 */
package com.mm.buss.module.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/** Stores the motion detection config of a device channel; the listener gets 0 or the error code. */
public class SetMotionInfoTask {
    public interface SaveListener {
        void onSaveResult(int result);
    }

    private final DeviceInfo device;
    private final int channel;
    private final CFG_MOTION_INFO info;
    private final SaveListener listener;

    public SetMotionInfoTask(DeviceInfo device, int channel, CFG_MOTION_INFO info, SaveListener listener) {
        this.device = device;
        this.channel = channel;
        this.info = info;
        this.listener = listener;
    }

    public void execute() {
        DeviceConfigIo.write(device, DeviceConfigIo.MOTION_DETECT, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                // When isLive rejects the listener, the result is dropped and the listener is
                // never called.
                if (DeviceConfigIo.isLive(listener)) {
                    listener.onSaveResult(result);
                }
            }
        });
    }
}
