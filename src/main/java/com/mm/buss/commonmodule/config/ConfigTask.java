package com.mm.buss.commonmodule.config;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

/**
 * A config read or write on a device, off the main thread: logs in, runs the SDK call, releases
 * the login and reports 0 or the SDK error code on the main thread. Tasks run one at a time on
 * one worker, since a task's release of the login would end a login another task is using.
 */
public abstract class ConfigTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final java.util.concurrent.Executor WORKER = java.util.concurrent.Executors.newSingleThreadExecutor();
    protected final DeviceInfo device;

    protected ConfigTask(DeviceInfo device) {
        this.device = device;
    }

    /** Runs the SDK call with the login handle; false when the device refused it. */
    protected abstract boolean onDevice(LoginHandle handle);

    /** Called on the main thread with 0 or the error code. */
    protected abstract void onResult(int result, LoginHandle handle);

    public void execute() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                int result = handle.handle == 0 ? handle.errorCode : 0;
                if (result == 0 && !onDevice(handle)) {
                    result = INetSDK.GetLastError();
                }
                if (handle.handle != 0) {
                    LoginManager.instance().release(String.valueOf(device.getDeviceId()));
                }
                final int code = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(code, handle);
                    }
                });
            }
        });
    }
}
