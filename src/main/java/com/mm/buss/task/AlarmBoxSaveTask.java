package com.mm.buss.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.AlarmBoxSource;

/**
 * Writes an alarm box's arming schedule (7 days of 6 sections) to the box: logs in, sets the
 * config, releases the login and reports 0 or the SDK error code on the main thread.
 */
public class AlarmBoxSaveTask extends AsyncTask<String, Integer, Integer> {
    /** The device config that holds the arming schedule. */
    public static final String ARM_SCHEDULE = "ArmSchedule";

    public interface SaveCallback {
        void onSaveResult(int result);
    }

    private final AlarmBoxSource device;
    private final SaveCallback callback;
    private final NET_CFG_ARMSCHEDULE_INFO schedule;

    public AlarmBoxSaveTask(AlarmBoxSource device, SaveCallback callback, NET_CFG_ARMSCHEDULE_INFO schedule) {
        this.device = device;
        this.callback = callback;
        this.schedule = schedule;
    }

    @Override
    protected Integer doInBackground(String... params) {
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        if (handle.handle == 0) {
            return handle.errorCode;
        }
        int result = INetSDK.SetNewDevConfig(handle.handle, ARM_SCHEDULE, -1, schedule, null, null, 5000)
                ? 0 : INetSDK.GetLastError();
        LoginManager.instance().release(String.valueOf(device.getDeviceId()));
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onSaveResult(result);
        }
    }
}
