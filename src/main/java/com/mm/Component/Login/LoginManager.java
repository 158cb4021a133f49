package com.mm.Component.Login;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

/** Releases the device logins that DeviceLoginManager keeps in the P2P login module. */
public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager instance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Logs out the kept login of the local device with this id (IP devices are kept by id). */
    public void release(String deviceId) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(Integer.parseInt(deviceId));
        boolean ip = device == null || LoginSAASModule.instance().isIPType(device);
        LoginSAASModule.instance().logout(ip ? deviceId : device.getIp());
    }

    /** After a password change the device's later logins use the new password. */
    public void updatePassword(String password) {
        LoginSAASModule.instance().updatePassword(password);
    }
}
