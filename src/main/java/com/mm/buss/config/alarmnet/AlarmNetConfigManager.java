/*
 * Reads and writes network alarm input configs through DeviceConfigIo for two kinds of client.
 * Callbacks registered with addCallback hear the reads started by requestConfig and every save.
 * The one listener set with setListener hears the reads started by getConfig and every save, so a
 * save reaches both, the listener first. Clients that are not live are skipped when an answer
 * arrives, and dead callbacks are also pruned from the list on the next addCallback.
 */
package com.mm.buss.config.alarmnet;

import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The network alarm input configs of a device. The remote config list registers callbacks for
 * its first read; the network alarm page sets itself as the listener of its reads and saves.
 * Answers come on the main thread.
 */
public class AlarmNetConfigManager {
    public interface AlarmNetConfigCallback {
        void onGetNetAlarmInConfig(int errorID, LoginHandle handle, Integer alarmInNum, Integer alarmOutNum,
                                   CFG_NETALARMIN_INFO info);

        void onAlarmNetConfigSaved(int errorCode);
    }

    public interface AlarmNetConfigListener {
        void onGetAlarmNetConfig(int result, LoginHandle handle, Integer alarmInNum, Integer alarmOutNum,
                                 CFG_NETALARMIN_INFO info);

        void onSetAlarmNetConfig(int result);
    }

    private static AlarmNetConfigManager instance;
    private final List<AlarmNetConfigCallback> callbacks = new ArrayList<>();
    /**
     * Holds one listener at a time: setting another replaces it, and null silences listener
     * answers. Unlike the callbacks, it is never pruned, only skipped while it is not live.
     */
    private AlarmNetConfigListener listener;

    public static synchronized AlarmNetConfigManager getInstance() {
        if (instance == null) {
            instance = new AlarmNetConfigManager();
        }
        return instance;
    }

    public void addCallback(AlarmNetConfigCallback callback) {
        // Walks backwards so that removing index i does not shift entries that are still to be
        // checked.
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

    public void setListener(AlarmNetConfigListener listener) {
        this.listener = listener;
    }

    /** For the list: the channel's config with the device's alarm input and output counts. */
    public void requestConfig(DeviceInfo device, int channel) {
        // A fresh config object per read keeps overlapping reads apart; nChannelID is left as the
        // device filled it.
        DeviceConfigIo.read(device, DeviceConfigIo.NET_ALARM, channel, new CFG_NETALARMIN_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_NETALARMIN_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       CFG_NETALARMIN_INFO info) {
                        // Iterates over a copy so a callback may remove itself while being told.
                        for (AlarmNetConfigCallback c : new ArrayList<>(callbacks)) {
                            if (DeviceConfigIo.isLive(c)) {
                                c.onGetNetAlarmInConfig(result, handle, alarmIn, alarmOut, info);
                            }
                        }
                    }
                });
    }

    /** For the page: the same read, answered to the listener. */
    public void getConfig(DeviceInfo device, final int channel) {
        // Same read as requestConfig, but the answer goes only to the listener.
        DeviceConfigIo.read(device, DeviceConfigIo.NET_ALARM, channel, new CFG_NETALARMIN_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_NETALARMIN_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       CFG_NETALARMIN_INFO info) {
                        // Sets the requested channel into the returned config, so nChannelID
                        // matches the channel asked for, whatever the device filled in; for
                        // channel 2, the page gets nChannelID 2.
                        info.nChannelID = channel;
                        // The listener is read when the answer arrives, not when the request was
                        // made, so a listener set in between hears the earlier request's answer.
                        if (listener != null && DeviceConfigIo.isLive(listener)) {
                            listener.onGetAlarmNetConfig(result, handle, alarmIn, alarmOut, info);
                        }
                    }
                });
    }

    /** Stores the channel's config; the listener gets onSetAlarmNetConfig, callbacks the saved note. */
    public void setConfig(DeviceInfo device, int channel, CFG_NETALARMIN_INFO info) {
        // The info given is written as is; the result is 0 or the SDK error code.
        DeviceConfigIo.write(device, DeviceConfigIo.NET_ALARM, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                // The listener is told before any callback, and each is told only while it is
                // live.
                if (listener != null && DeviceConfigIo.isLive(listener)) {
                    listener.onSetAlarmNetConfig(result);
                }
                // Iterates over a copy so a callback may change the list during the loop.
                for (AlarmNetConfigCallback c : new ArrayList<>(callbacks)) {
                    if (DeviceConfigIo.isLive(c)) {
                        c.onAlarmNetConfigSaved(result);
                    }
                }
            }
        });
    }
}
