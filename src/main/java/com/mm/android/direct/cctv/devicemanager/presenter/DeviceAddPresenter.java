/*
 * Adds a device to the cloud account in two steps: addDevice stores what the page entered, and
 * queryDevice, called with the same serial, runs the add on a new thread. That thread logs in to
 * the device, logs the serial out of the cloud login module, asks the cloud to bind it, and posts
 * the reply code to the main thread. There, success rereads the account's device list before
 * onDeviceAdded, and each kind of failure maps to its own onCloudAddFailed code.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.buss.task.DeviceListTask;
import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.cloud.server.CloudServer;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAddCallback;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Adds a device to the signed-in cloud account by its serial. addDevice takes what the page
 * entered; queryDevice then runs the add: the device is logged in by its serial (peer to peer)
 * with the user and password given, bound to the account with its channel count, and the
 * account's device cache is read again before the page hears of the new device.
 */
public class DeviceAddPresenter {
    /**
     * Every callback after onAddStarted goes through this handler, so the page hears results on
     * the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DeviceAddCallback callback;
    private final Context context;
    private String serial, user, password, name;

    public DeviceAddPresenter(DeviceAddCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /** The device to add; the stream choices stay with the page. */
    public void addDevice(String serial, String user, String password, String name, int previewStream, int playbackStream) {
        this.serial = serial;
        this.user = user;
        this.password = password;
        this.name = name;
    }

    /** Runs the add of the device given to addDevice, if sn is its serial. */
    public void queryDevice(final String sn) {
        // A serial other than the stored one, or no addDevice call yet, does nothing, not even
        // onAddStarted.
        if (serial == null || !serial.equals(sn)) {
            return;
        }
        callback.onAddStarted();
        // Copied to locals so the thread uses what was stored at this call, even if addDevice runs
        // again meanwhile.
        final String deviceName = name, deviceUser = user, devicePassword = password;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo device = new DeviceInfo();
                device.setDeviceId(-1);
                // The serial is put in the address field, with the login manager's default port.
                device.setIp(sn);
                device.setPort(String.valueOf(DeviceLoginManager.defaultPort));
                device.setUsername(deviceUser);
                device.setPassword(devicePassword);
                device.setChannelNo(0);
                final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                // A handle of 0 means the login failed; the page gets the error code and the login
                // attempts left, and nothing is sent to the cloud.
                if (handle.handle == 0) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoginFailed(handle.errorCode, handle.leftLogTimes);
                        }
                    });
                    return;
                }
                LoginSAASModule.instance().logout(sn);
                JSONObject reply;
                try {
                    reply = LCSDK_RestApi.getInstance().request("bindDevice", new JSONObject().put("sn", sn)
                            .put("name", deviceName).put("user", deviceUser).put("password", devicePassword)
                            .put("channels", Math.max(1, handle.channelNumber)).put("strategy", 0)
                            .put("deviceType", handle.dvrType));
                } catch (Exception e) {
                    // A request that throws leaves an empty object; its missing code reads as -1
                    // below and reaches the page as 705.
                    reply = new JSONObject();
                }
                final int code = reply.optInt("code", -1);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 20000) {
                            // onDeviceAdded waits for the reread so the page finds the new device
                            // in the cache.
                            refreshCache(sn);
                        } else if (code == CloudServer.BOUND_BY_SELF) {
                            callback.onCloudAddFailed(701, null);
                        } else if (code == CloudServer.BOUND_BY_OTHER) {
                            callback.onCloudAddFailed(702, context.getString(R.string.cloud_add_device_bound_by_other));
                        } else if (code == -1) {
                            callback.onCloudAddFailed(705, null);
                        } else {
                            // Any other code is shown in the text: code 12345 gives the failed
                            // text followed by " (12345)"; Locale.US keeps the digits plain.
                            callback.onCloudAddFailed(703, String.format(Locale.US, "%s (%d)",
                                    context.getString(R.string.cloud_add_device_failed), code));
                        }
                    }
                });
            }
        }).start();
    }

    private void refreshCache(final String sn) {
        new DeviceListTask(context, AppSession.getAccountService().getUsername(3),
                AppSession.getAccountService().getToken(), new DeviceListTask.DeviceListCallBack() {
            @Override
            public void deviceListResult(int result) {
                // Called whatever the result, so a failed reread still reports the device as
                // added.
                callback.onDeviceAdded(sn);
            }
        }).execute();
    }
}
