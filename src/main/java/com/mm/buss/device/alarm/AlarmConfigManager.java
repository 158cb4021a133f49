package com.mm.buss.device.alarm;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.model.AlarmInInfo;

import java.util.ArrayList;

/**
 * Sets the alarm outputs of a local device: their on/off states or their trigger modes. Each call
 * logs in on a worker thread, writes the whole array and tells the listener on the main thread
 * with 0 or the SDK error code and the array that was written.
 */
public class AlarmConfigManager {
    /** SDK types of SetIOControlState: alarm output states and trigger modes. */
    private static final int IO_ALARM_OUT = 2, IO_TRIGGER_MODE = 3;

    public interface AlarmConfigListener {
        void onAlarmInConfigResult(int res, ArrayList<AlarmInConfig> alarmInArray);

        void onAlarmOutStatesQueried(int res, ALARM_CONTROL[] alarmOuts);

        void onAlarmInInfoResult(int res, ArrayList<AlarmInInfo> alarmInArray);

        void onTriggerModesQueried(int res, TRIGGER_MODE_CONTROL[] triggerModes);

        void onAlarmOutStatesSet(int res, ALARM_CONTROL[] alarmOuts);

        void onTriggerModesSet(int res, TRIGGER_MODE_CONTROL[] triggerModes);
    }

    private static AlarmConfigManager instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private AlarmConfigListener listener;

    public static synchronized AlarmConfigManager getInstance() {
        if (instance == null) {
            instance = new AlarmConfigManager();
        }
        return instance;
    }

    /** The one page that hears the results; a later page replaces an earlier one. */
    public void setListener(AlarmConfigListener listener) {
        this.listener = listener;
    }

    public void setAlarmOutStates(final DeviceInfo device, final ALARM_CONTROL[] states) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = write(device, IO_ALARM_OUT, states);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAlarmOutStatesSet(result, states);
                        }
                    }
                });
            }
        }).start();
    }

    public void setTriggerModes(final DeviceInfo device, final TRIGGER_MODE_CONTROL[] modes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = write(device, IO_TRIGGER_MODE, modes);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTriggerModesSet(result, modes);
                        }
                    }
                });
            }
        }).start();
    }

    private static int write(DeviceInfo device, int type, Object[] values) {
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        if (handle.handle == 0) {
            return handle.errorCode;
        }
        int result = INetSDK.SetIOControlState(handle.handle, type, values, values.length) ? 0 : INetSDK.GetLastError();
        LoginManager.instance().release(String.valueOf(device.getDeviceId()));
        return result;
    }
}
