/*
 * Reads the "Alarm" config of one alarm input into a CFG_ALARMIN_INFO that the caller supplies.
 * The read runs on ConfigTask's worker, and the listener then gets 0 or the SDK error with that
 * same object on the main thread. Because config is filled on the worker, it holds the read values
 * only once the listener has been called.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Reads the alarm input config ("Alarm") of one alarm input of a box into config. */
public class GetAlarmInConfigTask extends ConfigTask {
    public interface OnGetAlarmInConfigListener {
        void onGetAlarmInConfigResult(int result, Object config);
    }

    private final int channel;
    private final CFG_ALARMIN_INFO config;
    private final OnGetAlarmInConfigListener listener;

    public GetAlarmInConfigTask(DeviceInfo box, int channel, CFG_ALARMIN_INFO config,
                                OnGetAlarmInConfigListener listener) {
        super(box);
        this.channel = channel;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.GetNewDevConfig(handle.handle, "Alarm", channel, config, null, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        if (listener != null) {
            // The listener gets config even when the read failed, so check result before trusting
            // its fields.
            listener.onGetAlarmInConfigResult(result, config);
        }
    }
}
