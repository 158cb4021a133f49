/*
 * Writes any named config of a channel by sending the caller's config object with SetNewDevConfig
 * on ConfigTask's worker. onResult then reports 0 or the SDK error to the listener on the main
 * thread.
 */
package com.mm.buss.commonmodule.config;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;

/** Writes the named config ("CommGlobal", "Alarm"...) of a channel (-1: the device). */
public class SetCommGlobalTask extends ConfigTask {
    public interface SetCommGlobalListener {
        void onSetCommGlobalResult(int result);
    }

    private final int channel;
    private final String name;
    private final Object config;
    private final SetCommGlobalListener listener;

    public SetCommGlobalTask(DeviceInfo device, int channel, String name, Object config,
                             SetCommGlobalListener listener) {
        super(device);
        this.channel = channel;
        this.name = name;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.SetNewDevConfig(handle.handle, name, channel, config, null, null, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        if (listener != null) {
            // Unlike the read task, no channel or config comes back, so a listener shared by
            // several writes cannot tell which one finished.
            listener.onSetCommGlobalResult(result);
        }
    }
}
