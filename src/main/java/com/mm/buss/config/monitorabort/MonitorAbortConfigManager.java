package com.mm.buss.config.monitorabort;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The network monitor abort (camera offline) alarm configs of a device channel, for the remote
 * config list. Answers go to every registered callback on the main thread.
 */
public class MonitorAbortConfigManager {
    public interface MonitorAbortConfigCallback {
        void onGetNetMonitorAbortConfig(int errorID, LoginHandle handle, Integer alarmInNum, Integer alarmOutNum, CFG_NET_MONITOR_ABORT_INFO info);

        void onMonitorAbortConfigSaved(int errorCode);
    }

    private static MonitorAbortConfigManager instance;
    private final List<MonitorAbortConfigCallback> callbacks = new ArrayList<>();

    public static synchronized MonitorAbortConfigManager getInstance() {
        if (instance == null) {
            instance = new MonitorAbortConfigManager();
        }
        return instance;
    }

    public void addCallback(MonitorAbortConfigCallback callback) {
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
        DeviceConfigIo.read(device, DeviceConfigIo.MONITOR_ABORT, channel, new CFG_NET_MONITOR_ABORT_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_NET_MONITOR_ABORT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_NET_MONITOR_ABORT_INFO info) {
                        for (MonitorAbortConfigCallback c : new ArrayList<>(callbacks)) {
                            if (DeviceConfigIo.isLive(c)) {
                                c.onGetNetMonitorAbortConfig(result, handle, alarmIn, alarmOut, info);
                            }
                        }
                    }
                });
    }
}
