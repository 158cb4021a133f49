/*
 * Writes the light settings a light page edited back to a device channel. Both save paths end in
 * report. The coaxial light config goes through DeviceConfigIo, and the PIR settings go through a
 * ConfigTask that calls SetPirAlarmParam. The instance is a singleton holding one callback.
 */
package com.mm.buss.module.light;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_IN_SET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_SET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/**
 * Saves the light settings a light page edited: the coaxial light config, or the PIR alarm
 * settings. The registered callback gets onSaveLightConfigResult with 0 or the error code.
 */
public class ConfigSaver {
    public interface ConfigSaveCallback {
        void onSaveLightConfigResult(int result);

        void onGetCoaxialLightInfo(int result, NET_CFG_COAXIAL_LIGHT_INFO info);

        void onGetPirAlarmParam(int result, NET_OUT_GET_PIR_ALARM_PARAM param);

        void onGetCoaxialControlIoCaps(int result, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps);

        void onConfigResult(int requestSeq, int errorCode);
    }

    private static ConfigSaver instance;
    /**
     * Holds one callback at a time; setCallback replaces the previous one, and a save that
     * finishes afterwards reports to the new one.
     */
    private ConfigSaveCallback callback;

    public static synchronized ConfigSaver getInstance() {
        if (instance == null) {
            instance = new ConfigSaver();
        }
        return instance;
    }

    public void setCallback(ConfigSaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes the result on only when a callback is set and DeviceConfigIo.isLive accepts it;
     * otherwise the result is dropped.
     */
    private void report(int result) {
        if (callback != null && DeviceConfigIo.isLive(callback)) {
            callback.onSaveLightConfigResult(result);
        }
    }

    public void setCoaxialLightInfo(DeviceInfo device, int channel, NET_CFG_COAXIAL_LIGHT_INFO info) {
        DeviceConfigIo.write(device, DeviceConfigIo.COAXIAL_LIGHT, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                report(result);
            }
        });
    }

    public void setPirAlarmParam(DeviceInfo device, final int channel, final NET_OUT_GET_PIR_ALARM_PARAM param) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                NET_IN_SET_PIR_ALARM_PARAM in = new NET_IN_SET_PIR_ALARM_PARAM();
                in.nChannel = channel;
                // Only stPirAlarmInfo is taken from the read result, so the PIR settings the page
                // got earlier can be edited and passed straight back here.
                in.stPirAlarmInfo = param.stPirAlarmInfo;
                // The boolean this returns is what ConfigTask turns into the result code that
                // reaches report.
                return INetSDK.SetPirAlarmParam(handle.handle, in, new NET_OUT_SET_PIR_ALARM_PARAM(), 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                report(result);
            }
        }.execute();
    }
}
