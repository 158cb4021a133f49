/*
 * Reads the local alarm input config of a device channel through DeviceConfigIo. It passes the
 * result, the login handle and the device's alarm input and output counts to every registered
 * callback that is still live. The singleton's callback list is pruned of detached fragments on
 * each addCallback, and every answer loops over a copy of it.
 */
package com.mm.buss.config.alarmin;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local alarm input configs of a device, for the remote config list. Answers go to every
 * registered callback on the main thread.
 */
public class AlarmInConfigManager {
    public interface AlarmInConfigCallback {
        void onGetAlarmInConfig(int errorID, LoginHandle handle, Integer alarmInNum, Integer alarmOutNum, CFG_ALARMIN_INFO info);

        void onAlarmInConfigSaved(int errorCode);
    }

    private static AlarmInConfigManager instance;
    /**
     * Each callback hears every answer, whichever caller started the read.
     */
    private final List<AlarmInConfigCallback> callbacks = new ArrayList<>();

    public static synchronized AlarmInConfigManager getInstance() {
        if (instance == null) {
            instance = new AlarmInConfigManager();
        }
        return instance;
    }

    public void addCallback(AlarmInConfigCallback callback) {
        // Walks backwards so that removing a dead entry does not skip the one after it.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (!DeviceConfigIo.isLive(callbacks.get(i))) {
                callbacks.remove(i);
            }
        }
        // A repeated registration is ignored, so a callback is told once per answer.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** Reads the config of the channel together with the device's alarm input and output counts. */
    public void requestConfig(DeviceInfo device, int channel) {
        // A fresh config object per read keeps overlapping reads from filling the same instance.
        DeviceConfigIo.read(device, DeviceConfigIo.ALARM_IN, channel, new CFG_ALARMIN_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_ALARMIN_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_ALARMIN_INFO info) {
                        // Iterates over a copy so a callback may change the list while being told.
                        for (AlarmInConfigCallback c : new ArrayList<>(callbacks)) {
                            if (DeviceConfigIo.isLive(c)) {
                                // The int counts are autoboxed into Integer here, so the callback
                                // never receives null for them.
                                c.onGetAlarmInConfig(result, handle, alarmIn, alarmOut, info);
                            }
                        }
                    }
                });
    }
}
