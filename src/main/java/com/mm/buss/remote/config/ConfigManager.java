/*
 * Wraps DeviceConfigIo reads and writes of two per-channel configs in one shared instance.
 * EX_ALARM answers go to the ConfigListener and MONITOR_ABORT answers go to the ConfigCallback.
 * Each read hands over a fresh structure to fill. An answer is dropped when no receiver is set or
 * isLive rejects it. The receivers are plain fields that are read when an answer arrives, not when
 * the call is made.
 */
package com.mm.buss.remote.config;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/**
 * Alarm configs of a device channel for the alarm pages: the external alarm input config
 * (answered to the listener) and the network monitor abort config (answered to the callback).
 * Reads also give the device's alarm input and output counts. Answers come on the main thread.
 */
public class ConfigManager {
    public interface ConfigListener {
        void onGetAlarmInConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
                                CFG_EXALARMINPUT_INFO info);

        void onSetAlarmInConfig(int result);
    }

    public interface ConfigCallback {
        void onConfigReceived(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
                              CFG_NET_MONITOR_ABORT_INFO info);

        void onSaveResult(int result);
    }

    private static ConfigManager instance;
    /**
     * The single receiver of external alarm input answers. setListener replaces it, and a pending
     * request answers to whichever listener is set when its result comes back.
     */
    private ConfigListener listener;
    /**
     * The single receiver of monitor abort answers. setCallback replaces it, on the same terms as
     * listener.
     */
    private ConfigCallback callback;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void setCallback(ConfigCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the external alarm input config of channel. channel is final so that the anonymous
     * read callback can use it.
     */
    public void getAlarmInConfig(DeviceInfo device, final int channel) {
        DeviceConfigIo.read(device, DeviceConfigIo.EX_ALARM, channel, new CFG_EXALARMINPUT_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_EXALARMINPUT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       CFG_EXALARMINPUT_INFO info) {
                        // Stamps the requested channel into the filled structure before handing it
                        // on, so the answer carries the channel that was asked for.
                        info.stuAlarmIn.nChannelID = channel;
                        if (listener != null && DeviceConfigIo.isLive(listener)) {
                            listener.onGetAlarmInConfig(result, handle, alarmIn, alarmOut, info);
                        }
                    }
                });
    }

    /**
     * Writes info as given. Unlike the read, it sets no channel id in the structure.
     */
    public void setAlarmInConfig(DeviceInfo device, int channel, CFG_EXALARMINPUT_INFO info) {
        DeviceConfigIo.write(device, DeviceConfigIo.EX_ALARM, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                if (listener != null && DeviceConfigIo.isLive(listener)) {
                    listener.onSetAlarmInConfig(result);
                }
            }
        });
    }

    public void requestConfig(DeviceInfo device, final int channel) {
        DeviceConfigIo.read(device, DeviceConfigIo.MONITOR_ABORT, channel, new CFG_NET_MONITOR_ABORT_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_NET_MONITOR_ABORT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       CFG_NET_MONITOR_ABORT_INFO info) {
                        // The same stamping as in getAlarmInConfig, here on the monitor abort
                        // structure's own channel field.
                        info.nChannelID = channel;
                        if (callback != null && DeviceConfigIo.isLive(callback)) {
                            callback.onConfigReceived(result, handle, alarmIn, alarmOut, info);
                        }
                    }
                });
    }

    public void saveConfig(DeviceInfo device, int channel, CFG_NET_MONITOR_ABORT_INFO info) {
        DeviceConfigIo.write(device, DeviceConfigIo.MONITOR_ABORT, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                if (callback != null && DeviceConfigIo.isLive(callback)) {
                    callback.onSaveResult(result);
                }
            }
        });
    }
}
