package com.mm.buss.module.motion;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/**
 * Reads the motion detection config of a device channel, with the device's alarm output count.
 * The listener gets onGetMotionInfo on the main thread (which by default hands on to
 * onGetResult), and onGetConfigFailed first when the read failed.
 */
public class GetMotionInfoTask {
    public interface ConfigListener {
        default void onGetResult(int result, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
        }

        default void onGetMotionInfo(int result, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
            onGetResult(result, handle, alarmOutCount, info);
        }

        default void onGetConfigFailed(int result) {
        }
    }

    private final DeviceInfo device;
    private final int channel;
    private final ConfigListener listener;

    public GetMotionInfoTask(DeviceInfo device, int channel, ConfigListener listener) {
        this.device = device;
        this.channel = channel;
        this.listener = listener;
    }

    public void execute() {
        DeviceConfigIo.read(device, DeviceConfigIo.MOTION_DETECT, channel, new CFG_MOTION_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_MOTION_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_MOTION_INFO info) {
                        if (!DeviceConfigIo.isLive(listener)) {
                            return;
                        }
                        info.nChannelID = channel;
                        if (result != 0) {
                            listener.onGetConfigFailed(result);
                        }
                        listener.onGetMotionInfo(result, handle, alarmOut, info);
                    }
                });
    }
}
