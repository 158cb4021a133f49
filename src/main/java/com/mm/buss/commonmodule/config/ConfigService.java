/*
 * Serves as one shared entry point to device configs. The query methods call the SDK directly on
 * the caller's thread, with a login handle the caller already holds, and report through the
 * objects passed in. The request and save methods instead wrap each call in an anonymous
 * ConfigTask, which logs in on the shared worker and delivers its result on the main thread.
 * Flash-light results go to every live registered FlashLightCallback, and alarm-input results go
 * to the single ConfigCallback set last.
 */
package com.mm.buss.commonmodule.config;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.config.ConfigRequest;
import com.mm.config.ConfigResult;
import com.mm.config.NtpGetRequest;
import com.mm.config.NtpQueryRequest;
import com.mm.config.NtpResponse;
import com.mm.config.NtpSetRequest;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Device configs over the SDK: synchronous queries on a login handle (system attributes, NTP),
 * and asynchronous reads and writes by device of named configs (the flash light) and of alarm
 * inputs, whose results go to the registered callbacks on the main thread.
 */
public class ConfigService {
    public interface FlashLightCallback {
        void onGetFlashLightConfig(int errorID, int channelID, Object para);

        void onFlashLightConfigSaved(int errorCode);
    }

    public interface ConfigCallback {
        void onConfigLoaded(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
                            CFG_ALARMIN_INFO info);

        void onConfigSaved(int result);
    }

    private static ConfigService instance;
    /**
     * Holds the flash-light callbacks; entries for which DeviceConfigIo.isLive is false are
     * removed on each add and skipped when results are delivered.
     */
    private final List<FlashLightCallback> callbacks = new ArrayList<>();
    /**
     * Only one alarm-input listener is kept, and setListener replaces it. The field is read when a
     * result arrives, not when the task starts.
     */
    private ConfigCallback listener;

    public static synchronized ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    public void addCallback(FlashLightCallback callback) {
        // Walks backwards so that removing entry i does not shift the entries still to be checked.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (!DeviceConfigIo.isLive(callbacks.get(i))) {
                callbacks.remove(i);
            }
        }
        // A callback added twice is stored once, so it is called once per result.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void setListener(ConfigCallback listener) {
        this.listener = listener;
    }

    /** Reads config command request.type of request.channel into each of result.values. */
    public boolean queryConfig(long handle, ConfigRequest request, ConfigResult result) {
        // Each value gets its own GetDevConfig read. The loop stops at the first failure, leaving
        // the earlier values filled and the rest untouched, and the false it returns carries no
        // error code.
        for (Object value : result.values) {
            if (!INetSDK.GetDevConfig(handle, request.type, request.channel, value, null, 5000)) {
                return false;
            }
        }
        return true;
    }

    public boolean queryNtpInfo(long handle, NtpQueryRequest request, NtpGetRequest out) {
        return INetSDK.GetNewDevConfig(handle, request.protocol, request.index, out.info, null, 5000);
    }

    public boolean setNtpInfo(long handle, NtpSetRequest request, NtpResponse response) {
        boolean ok = INetSDK.SetNewDevConfig(handle, request.protocol, request.index, request.info, null, null, 5000);
        response.errorCode = ok ? 0 : INetSDK.GetLastError();
        return ok;
    }

    /** Reads the named config of the channel into config; callbacks get onGetFlashLightConfig. */
    public void requestConfig(DeviceInfo device, final int channel, final String name, final Object config) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.GetNewDevConfig(handle.handle, name, channel, config, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                // Iterates over a copy, so a callback that calls addCallback during delivery
                // cannot disturb the loop.
                for (FlashLightCallback c : new ArrayList<>(callbacks)) if (DeviceConfigIo.isLive(c)) c.onGetFlashLightConfig(result, channel, config);
            }
        }.execute();
    }

    public void saveConfig(DeviceInfo device, final int channel, final String name, final Object config) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.SetNewDevConfig(handle.handle, name, channel, config, null, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                for (FlashLightCallback c : new ArrayList<>(callbacks)) if (DeviceConfigIo.isLive(c)) c.onFlashLightConfigSaved(result);
            }
        }.execute();
    }

    /** Reads the alarm input config of the channel with the device's alarm in/out counts. */
    public void getAlarmInConfig(DeviceInfo device, final int channel) {
        // These objects are created per call and captured by the task, so each getAlarmInConfig
        // call fills its own outputs.
        final CFG_ALARMIN_INFO info = new CFG_ALARMIN_INFO();
        final Integer inCount = new Integer(0);
        final Integer outCount = new Integer(0);
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                info.nChannelID = channel;
                // The three SDK calls run in order, and && stops at the first one that fails.
                // ConfigTask's GetLastError() therefore reports that step's error, and the later
                // calls are not made.
                return INetSDK.QueryIOControlState(handle.handle, 1, null, inCount, 5000)
                        && INetSDK.QueryIOControlState(handle.handle, 2, null, outCount, 5000)
                        && INetSDK.GetNewDevConfig(handle.handle, "Alarm", channel, info, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                // On failure the listener still gets inCount, outCount and info, possibly
                // unfilled, so check result first.
                if (listener != null) listener.onConfigLoaded(result, handle, inCount, outCount, info);
            }
        }.execute();
    }

    public void setAlarmInConfig(DeviceInfo device, final int channel, final CFG_ALARMIN_INFO info) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.SetNewDevConfig(handle.handle, "Alarm", channel, info, null, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (listener != null) listener.onConfigSaved(result);
            }
        }.execute();
    }
}
