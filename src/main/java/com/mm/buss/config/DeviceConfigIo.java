package com.mm.buss.config;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.data.DeviceInfo;

/**
 * Reads and writes one named config of a device channel over the SDK, off the main thread: logs
 * in, runs the call, and answers on the main thread with 0 or the SDK error code. A read also
 * gives the device's alarm input and output counts from its login.
 */
public final class DeviceConfigIo {
    /** Config names on the device; a config written under a name is what a later read returns. */
    public static final String ALARM_IN = "Alarm";
    public static final String NET_ALARM = "NetAlarm";
    public static final String EX_ALARM = "ExAlarmInput";
    public static final String MONITOR_ABORT = "NetMonitorAbort";
    public static final String LOCAL_EXT_ALARM = "LocalExtAlarm";
    public static final String MOTION_DETECT = "MotionDetect";
    public static final String BLIND_DETECT = "BlindDetect";
    public static final String RECORD = "Record";
    public static final String ENCODE = "Encode";
    public static final String CHANNEL_TITLE = "ChannelTitle";
    public static final String FLASH_LIGHT = "FlashLight";
    public static final String COAXIAL_LIGHT = "CoaxialLight";

    public interface ReadCallback<T> {
        void onRead(int result, LoginHandle handle, int alarmInCount, int alarmOutCount, T config);
    }

    public interface WriteCallback {
        void onWritten(int result);
    }

    private DeviceConfigIo() {
    }

    /**
     * False for a page callback whose fragment is no longer attached to an activity (a page left
     * for good); its answers are dropped. A page under another on the back stack stays live.
     */
    public static boolean isLive(Object callback) {
        return !(callback instanceof android.support.v4.app.Fragment)
                || ((android.support.v4.app.Fragment) callback).getActivity() != null;
    }

    /** Fills config with the channel's config called name. */
    public static <T> void read(DeviceInfo device, final String name, final int channel, final T config,
                                final ReadCallback<T> callback) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.GetNewDevConfig(handle.handle, name, channel, config, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                callback.onRead(result, handle, handle.alarmInNumber, handle.alarmOutNumber, config);
            }
        }.execute();
    }

    /** Stores config as the channel's config called name. */
    public static void write(DeviceInfo device, final String name, final int channel, final Object config,
                             final WriteCallback callback) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.SetNewDevConfig(handle.handle, name, channel, config, null, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                callback.onWritten(result);
            }
        }.execute();
    }
}
