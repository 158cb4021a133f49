/*
 * Reads any named config of a channel into the caller's config object with GetNewDevConfig on
 * ConfigTask's worker. onResult then reports 0 or the SDK error, the channel and that object to
 * the listener on the main thread.
 */
package com.mm.buss.commonmodule.config;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;

/** Reads the named config ("CommGlobal", "Alarm"...) of a channel (-1: the device) into config. */
public class CommGlobalTask extends ConfigTask {
    public interface CommGlobalListener {
        void onCommGlobalResult(int result, int channel, Object config);
    }

    private final int channel;
    private final String name;
    private final Object config;
    private final CommGlobalListener listener;

    public CommGlobalTask(DeviceInfo device, int channel, String name, Object config, CommGlobalListener listener) {
        super(device);
        this.channel = channel;
        this.name = name;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.GetNewDevConfig(handle.handle, name, channel, config, null, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        if (listener != null) {
            // The channel is passed back with the result, so one listener serving several reads
            // can tell which channel this answer is for.
            listener.onCommGlobalResult(result, channel, config);
        }
    }
}
