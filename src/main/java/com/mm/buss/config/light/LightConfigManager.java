/*
 * Reads and writes the light settings of a channel through a shared list of registered callbacks.
 * requestConfig runs one ConfigTask that tries the PIR alarm query first and asks for the coaxial
 * control capabilities only when that query fails. getCoaxialInfo, saveConfig and restoreConfig go
 * through DeviceConfigIo with the COAXIAL_LIGHT config. saveConfig writes back exactly what it has
 * just read, and restoreConfig writes a default-constructed struct. Both report through
 * onLightConfigSaved.
 */
package com.mm.buss.config.light;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_IN_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The light linked to a channel's alarms, for the remote config list. A channel with a PIR sensor
 * answers with its PIR alarm settings; any other channel answers with its coaxial control
 * capabilities, and when those include a light, getCoaxialInfo reads the coaxial light config.
 * Answers go to every registered callback on the main thread.
 */
public class LightConfigManager {
    public interface LightConfigCallback {
        void onGetPirAlarmParam(int errorID, NET_OUT_GET_PIR_ALARM_PARAM param);

        void onGetCoaxialControlCaps(int errorID, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps);

        void onGetCoaxialLightInfo(int errorID, NET_CFG_COAXIAL_LIGHT_INFO info);

        void onControlResult(int errorID, int saveResult);

        void onLightConfigSaved(int errorCode);
    }

    private static LightConfigManager instance;
    private final List<LightConfigCallback> callbacks = new ArrayList<>();

    public static synchronized LightConfigManager getInstance() {
        if (instance == null) {
            instance = new LightConfigManager();
        }
        return instance;
    }

    public void addCallback(LightConfigCallback callback) {
        // Drops every callback that DeviceConfigIo.isLive rejects before adding the new one; a
        // callback already in the list is not added twice.
        callbacks.retainAll(liveCallbacks());
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Returns a new list, so each notification loop runs over a snapshot and a callback may call
     * addCallback while it is being told.
     */
    private List<LightConfigCallback> liveCallbacks() {
        List<LightConfigCallback> live = new ArrayList<>();
        for (LightConfigCallback c : callbacks) {
            if (DeviceConfigIo.isLive(c)) {
                live.add(c);
            }
        }
        return live;
    }

    /** PIR settings of the channel, or, when the device has no PIR, its coaxial control caps. */
    public void requestConfig(DeviceInfo device, final int channel) {
        final NET_OUT_GET_PIR_ALARM_PARAM pir = new NET_OUT_GET_PIR_ALARM_PARAM();
        final NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps = new NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS();
        // A one-element array, because the anonymous ConfigTask can only capture effectively final
        // locals. onDevice writes it and onResult reads it, so the flag is only meaningful once
        // onDevice has run.
        final boolean[] hasPir = new boolean[1];
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                NET_IN_GET_PIR_ALARM_PARAM in = new NET_IN_GET_PIR_ALARM_PARAM();
                in.nChannel = channel;
                // Any false from the PIR query, whatever its cause, is treated as the channel
                // having no PIR, and the caps query follows.
                hasPir[0] = INetSDK.GetPirAlarmParam(handle.handle, in, pir, 5000);
                if (hasPir[0]) {
                    return true;
                }
                NET_IN_GET_COAXIAL_CONTROL_IO_CAPS capsIn = new NET_IN_GET_COAXIAL_CONTROL_IO_CAPS();
                capsIn.nChannel = channel;
                // When both queries fail, hasPir stays false, so the failure reaches
                // onGetCoaxialControlCaps with the unfilled caps struct.
                return INetSDK.GetCoaxialControlIOCaps(handle.handle, capsIn, caps, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                for (LightConfigCallback c : liveCallbacks()) {
                    // The flag chooses the one callback each listener gets: onGetPirAlarmParam
                    // when the PIR query succeeded, otherwise onGetCoaxialControlCaps.
                    if (hasPir[0]) {
                        c.onGetPirAlarmParam(result, pir);
                    } else {
                        c.onGetCoaxialControlCaps(result, caps);
                    }
                }
            }
        }.execute();
    }

    /** The coaxial light config of the channel. */
    public void getCoaxialInfo(DeviceInfo device, int channel) {
        DeviceConfigIo.read(device, DeviceConfigIo.COAXIAL_LIGHT, channel, new NET_CFG_COAXIAL_LIGHT_INFO(),
                new DeviceConfigIo.ReadCallback<NET_CFG_COAXIAL_LIGHT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       NET_CFG_COAXIAL_LIGHT_INFO info) {
                        // The struct is passed on together with the result code, even when the
                        // result is not 0.
                        for (LightConfigCallback c : liveCallbacks()) {
                            c.onGetCoaxialLightInfo(result, info);
                        }
                    }
                });
    }

    /** Keeps the coaxial light config the channel has now as its stored config. */
    public void saveConfig(final DeviceInfo device, final int channel) {
        // Reads first so that the write stores exactly the config the device reports now.
        DeviceConfigIo.read(device, DeviceConfigIo.COAXIAL_LIGHT, channel, new NET_CFG_COAXIAL_LIGHT_INFO(),
                new DeviceConfigIo.ReadCallback<NET_CFG_COAXIAL_LIGHT_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut,
                                       NET_CFG_COAXIAL_LIGHT_INFO info) {
                        // A failed read is reported as a save result with the read's error code,
                        // and nothing is written.
                        if (result != 0) {
                            notifySaved(result);
                        } else {
                            store(device, channel, info);
                        }
                    }
                });
    }

    /** Puts the channel's coaxial light config back to the device's initial one (light off). */
    public void restoreConfig(DeviceInfo device, int channel) {
        // A freshly constructed struct holds only its default field values, and those are what get
        // written.
        store(device, channel, new NET_CFG_COAXIAL_LIGHT_INFO());
    }

    /**
     * Common end of saveConfig and restoreConfig; the write result, 0 or an error code, goes to
     * onLightConfigSaved.
     */
    private void store(DeviceInfo device, int channel, NET_CFG_COAXIAL_LIGHT_INFO info) {
        DeviceConfigIo.write(device, DeviceConfigIo.COAXIAL_LIGHT, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                notifySaved(result);
            }
        });
    }

    /**
     * The only path in this class that calls onLightConfigSaved.
     */
    private void notifySaved(int result) {
        for (LightConfigCallback c : liveCallbacks()) {
            c.onLightConfigSaved(result);
        }
    }
}
