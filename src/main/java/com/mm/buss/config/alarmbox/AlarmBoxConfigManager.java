/*
 * Reads and writes the local external alarm (alarm box) config of a device channel through
 * DeviceConfigIo and passes each answer to the registered callbacks. The singleton keeps one
 * callback list: addCallback first prunes callbacks whose fragment is detached, and every answer
 * loops over a copy while skipping callbacks that are no longer live. Because the list is shared,
 * a registered callback also hears answers to requests that other callers made.
 */
package com.mm.buss.config.alarmbox;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The configs of the inputs of an alarm box wired to a device. Answers go to every registered
 * callback on the main thread.
 */
public class AlarmBoxConfigManager {
    public interface AlarmBoxConfigCallback {
        void onGetAlarmBoxConfig(int errorID, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO info);

        void onAlarmBoxConfigSaved(int errorCode);
    }

    private static AlarmBoxConfigManager instance;
    /**
     * Shared by all requests; nothing ties an answer to the caller that started it.
     */
    private final List<AlarmBoxConfigCallback> callbacks = new ArrayList<>();

    public static synchronized AlarmBoxConfigManager getInstance() {
        if (instance == null) {
            instance = new AlarmBoxConfigManager();
        }
        return instance;
    }

    public void addCallback(AlarmBoxConfigCallback callback) {
        // Walks backwards so that removing index i does not shift entries that are still to be
        // checked.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (!DeviceConfigIo.isLive(callbacks.get(i))) {
                callbacks.remove(i);
            }
        }
        // A repeated registration is ignored, so a page that adds itself again is still told only
        // once per answer.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(AlarmBoxConfigCallback callback) {
        callbacks.remove(callback);
    }

    /** Reads the config of alarm box input channel. */
    public void requestConfig(DeviceInfo device, int channel) {
        // Each request gets a fresh config object, so overlapping reads never fill the same one;
        // the alarm input and output counts from the read are dropped here.
        DeviceConfigIo.read(device, DeviceConfigIo.LOCAL_EXT_ALARM, channel, new CFG_LOCAL_EXT_ALARME_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_LOCAL_EXT_ALARME_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       CFG_LOCAL_EXT_ALARME_INFO info) {
                        // Iterates over a copy so a callback can remove itself while being told,
                        // without a ConcurrentModificationException.
                        for (AlarmBoxConfigCallback c : new ArrayList<>(callbacks)) {
                            if (DeviceConfigIo.isLive(c)) {
                                c.onGetAlarmBoxConfig(result, handle, info);
                            }
                        }
                    }
                });
    }

    /** Stores the config of alarm box input channel; callbacks get onAlarmBoxConfigSaved. */
    public void saveConfig(DeviceInfo device, int channel, CFG_LOCAL_EXT_ALARME_INFO info) {
        // The info given is written as is; callbacks get 0 or the SDK error code.
        DeviceConfigIo.write(device, DeviceConfigIo.LOCAL_EXT_ALARM, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                for (AlarmBoxConfigCallback c : new ArrayList<>(callbacks)) {
                    if (DeviceConfigIo.isLive(c)) {
                        c.onAlarmBoxConfigSaved(result);
                    }
                }
            }
        });
    }
}
