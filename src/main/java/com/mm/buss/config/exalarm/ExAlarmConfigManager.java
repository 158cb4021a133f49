/*
 * Keeps a list of registered callbacks and sends each read of a channel's external alarm input
 * config to all of them. requestConfig gives DeviceConfigIo a fresh CFG_EXALARMINPUT_INFO to fill.
 * When the read ends, the result, the login handle, the alarm input and output counts and the
 * struct go to each callback that DeviceConfigIo.isLive still accepts. The single instance is
 * created on first use.
 */
package com.mm.buss.config.exalarm;

import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The external alarm input configs of a device channel, for the remote config list. Answers go
 * to every registered callback on the main thread.
 */
public class ExAlarmConfigManager {
    public interface ExAlarmConfigCallback {
        void onGetExAlarmInputConfig(int errorID, LoginHandle handle, Integer alarmInNum, Integer alarmOutNum, CFG_EXALARMINPUT_INFO info);

        void onExAlarmConfigSaved(int errorCode);
    }

    private static ExAlarmConfigManager instance;
    private final List<ExAlarmConfigCallback> callbacks = new ArrayList<>();

    public static synchronized ExAlarmConfigManager getInstance() {
        if (instance == null) {
            instance = new ExAlarmConfigManager();
        }
        return instance;
    }

    public void addCallback(ExAlarmConfigCallback callback) {
        // Walks backwards so that removing a rejected entry doesn't shift the indexes still to be
        // checked; adding the same callback twice keeps one entry, so it is told once.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (!DeviceConfigIo.isLive(callbacks.get(i))) {
                callbacks.remove(i);
            }
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** Reads the config of the channel together with the device's alarm input and output counts. */
    public void requestConfig(DeviceInfo device, int channel) {
        DeviceConfigIo.read(device, DeviceConfigIo.EX_ALARM, channel, new CFG_EXALARMINPUT_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_EXALARMINPUT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_EXALARMINPUT_INFO info) {
                        // Iterates over a copy, so a callback that calls addCallback while it is
                        // being told doesn't change the list in the middle of the loop.
                        for (ExAlarmConfigCallback c : new ArrayList<>(callbacks)) {
                            if (DeviceConfigIo.isLive(c)) {
                                c.onGetExAlarmInputConfig(result, handle, alarmIn, alarmOut, info);
                            }
                        }
                    }
                });
    }
}
