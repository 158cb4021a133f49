package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_WIRELESS_DEVICE_LIST;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** Reads the wireless parts paired with an alarm box, with their online and power states. */
public class AlarmPartLoadTask extends ConfigTask {
    public interface AlarmPartLoadListener {
        /** The box's wireless parts; an empty list when the read failed (result is then its error). */
        void onDevicesResult(int result, int requestId, List<NET_WIRELESS_DEVICE_INFO> devices);
    }

    private final AlarmPartLoadListener listener;
    private final NET_OUT_WIRELESS_DEVICE_LIST out = new NET_OUT_WIRELESS_DEVICE_LIST();

    public AlarmPartLoadTask(DeviceInfo box, AlarmPartLoadListener listener) {
        super(box);
        this.listener = listener;
    }

    /** Starts the read, as an AsyncTask is started; the parameters are not used. */
    public void execute(String... params) {
        execute();
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.GetWirelessDevices(handle.handle, out, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        List<NET_WIRELESS_DEVICE_INFO> devices = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
        for (int i = 0; result == 0 && i < out.nRetCount; i++) {
            devices.add(out.stuDevices[i]);
        }
        if (listener != null) {
            listener.onDevicesResult(result, 0, devices);
        }
    }
}
