package com.mm.buss.device.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.nio.charset.StandardCharsets;

/**
 * Changes the password of the account a device is logged in with. The device checks the old
 * password; the listener gets 0 or the SDK error code on the main thread. Storing the new
 * password locally is the caller's part.
 */
public class ModifyPasswordModule {
    /** SDK user operation: change a user's password. */
    private static final int OPERATE_MODIFY_PASSWORD = 6;

    public interface OnModifyPasswordListener {
        void onModifyPasswordResult(int result);
    }

    private static ModifyPasswordModule instance;
    private OnModifyPasswordListener listener;

    public static synchronized ModifyPasswordModule getInstance() {
        if (instance == null) {
            instance = new ModifyPasswordModule();
        }
        return instance;
    }

    public void setListener(OnModifyPasswordListener listener) {
        this.listener = listener;
    }

    public void modifyPassword(final DeviceInfo device, final String oldPassword, final String newPassword) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                USER_INFO_NEW now = userInfo(device.getUsername(), newPassword);
                USER_INFO_NEW old = userInfo(device.getUsername(), oldPassword);
                return INetSDK.OperateUserInfoNew(handle.handle, OPERATE_MODIFY_PASSWORD, now, old, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (listener != null && DeviceConfigIo.isLive(listener)) {
                    listener.onModifyPasswordResult(result);
                }
            }
        }.execute();
    }

    private static USER_INFO_NEW userInfo(String name, String password) {
        USER_INFO_NEW info = new USER_INFO_NEW();
        copy(name, info.name);
        copy(password, info.passWord);
        return info;
    }

    private static void copy(String text, byte[] to) {
        byte[] b = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length - 1));
    }
}
