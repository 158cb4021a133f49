/*
 * Unpairs one wireless part from an alarm box through ConfigTask. execute() logs in on the shared
 * worker, onDevice sends the delete by serial, and onResult hands 0 or the SDK error to the
 * listener on the main thread.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.data.DeviceInfo;

/** Unpairs a wireless part, by its serial, from its alarm box. */
public class DeletePartTask extends ConfigTask {
    public interface OnDeletePartListener {
        void onDeletePartResult(int result);
    }

    private final String serialNumber;
    private final OnDeletePartListener listener;

    public DeletePartTask(DeviceInfo box, String serialNumber, OnDeletePartListener listener) {
        super(box);
        this.serialNumber = serialNumber;
        this.listener = listener;
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        return INetSDK.DeleteWirelessDevice(handle.handle, serialNumber, 5000);
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        // A null listener only drops the report; by this point the delete has already been
        // attempted on the device.
        if (listener != null) {
            listener.onDeletePartResult(result);
        }
    }
}
