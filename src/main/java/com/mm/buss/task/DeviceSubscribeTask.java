/*
 * Runs off the main thread through AsyncTask. doInBackground logs in, asks the SDK how many alarm
 * outputs the device has, then sets all of them to state 0 in one call. onPostExecute hands the
 * resulting code to the callback. After a successful login, the finally block releases it on every
 * path.
 */
package com.mm.buss.task;

import android.os.AsyncTask;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

/**
 * Cancels the alarm a box is sounding: logs in, switches every alarm output of the box off,
 * releases the login and reports 0 or the SDK error code on the main thread.
 */
public class DeviceSubscribeTask extends AsyncTask<Void, Integer, Integer> {
    /** QueryIOControlState / SetIOControlState type of the alarm outputs. */
    private static final int ALARM_OUTPUT = 2;

    public interface Callback {
        void onCancelAlarmResult(int errorCode);
    }

    private final DeviceInfo device;
    private final Callback callback;

    public DeviceSubscribeTask(DeviceInfo device, Callback callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        // A failed login returns its error before the try block, so there is no login to release.
        if (handle.handle == 0) {
            return handle.errorCode;
        }
        try {
            // count is passed to QueryIOControlState to be filled, and the output array below is
            // sized from it.
            Integer count = new Integer(0);
            if (!INetSDK.QueryIOControlState(handle.handle, ALARM_OUTPUT, null, count, 5000)) {
                return INetSDK.GetLastError();
            }
            ALARM_CONTROL[] outputs = new ALARM_CONTROL[count];
            for (int i = 0; i < outputs.length; i++) {
                outputs[i] = new ALARM_CONTROL();
                outputs[i].index = (short) i;
                outputs[i].state = 0;
            }
            // With no outputs there is nothing to switch off, so the task reports 0 without
            // calling SetIOControlState.
            return outputs.length == 0 || INetSDK.SetIOControlState(handle.handle, ALARM_OUTPUT, outputs, outputs.length)
                    ? 0 : INetSDK.GetLastError();
        } finally {
            LoginManager.instance().release(String.valueOf(device.getDeviceId()));
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onCancelAlarmResult(result);
        }
    }
}
