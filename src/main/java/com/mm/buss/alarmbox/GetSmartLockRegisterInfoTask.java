/*
 * Reads the users registered on a smart lock part from its alarm box. The constructor puts the
 * serial into the input struct, and onDevice passes both in and out to the SDK on ConfigTask's
 * worker. onResult then gives the listener 0 or the SDK error, with the filled output, on the main
 * thread.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Reads the users registered on a smart lock part, by its serial, from its alarm box. */
public class GetSmartLockRegisterInfoTask extends ConfigTask {
    public interface OnGetSmartLockRegisterInfoListener {
        void onGetSmartLockRegisterInfoResult(int result, NET_OUT_GET_SMART_LOCK_REGISTER_INFO info);
    }

    private final OnGetSmartLockRegisterInfoListener listener;
    private final NET_IN_GET_SMART_LOCK_REGISTER_INFO in = new NET_IN_GET_SMART_LOCK_REGISTER_INFO();
    private final NET_OUT_GET_SMART_LOCK_REGISTER_INFO out = new NET_OUT_GET_SMART_LOCK_REGISTER_INFO();

    public GetSmartLockRegisterInfoTask(DeviceInfo box, OnGetSmartLockRegisterInfoListener listener, String serialNumber) {
        super(box);
        this.listener = listener;
        in.szSerialNumber = serialNumber;
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.GetSmartLockRegisterInfo(handle.handle, in, out, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        if (listener != null) {
            // out is handed over on failure as well, so result must be 0 before its contents are
            // taken as the lock's answer.
            listener.onGetSmartLockRegisterInfoResult(result, out);
        }
    }
}
