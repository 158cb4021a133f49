package com.mm.buss.task.push;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_EXALARMCHANNELS;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

/**
 * Reads which alarm boxes hang on a device (its external alarm inputs, BOX_SLOTS to a box) for the
 * sensor push choices. The listener gets CHANNELS with the boxes (box index to its slot count), or
 * FAILED with none when the device could not be read.
 */
public class PushConfigTask extends AsyncTask<Void, Integer, SparseArray<Integer>> {
    public static final int CHANNELS = 0;
    public static final int FAILED = 1;
    /** The alarm inputs of one alarm box. */
    public static final int BOX_SLOTS = 8;

    public interface PushConfigListener {
        void onResult(int type, SparseArray<Integer> data);
    }

    private final DeviceInfo device;
    private final PushConfigListener listener;

    public PushConfigTask(DeviceInfo device, PushConfigListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    protected SparseArray<Integer> doInBackground(Void... params) {
        LoginHandle handle = DeviceLoginManager.getInstance().login(device);
        if (handle.handle == 0) {
            return null;
        }
        try {
            NET_EXALARMCHANNELS channels = new NET_EXALARMCHANNELS();
            if (!INetSDK.QueryDevState(handle.handle, INetSDK.NET_DEVSTATE_EXALARMCHANNELS, channels, 5000)) {
                return null;
            }
            SparseArray<Integer> boxes = new SparseArray<>();
            for (int i = 0; i < channels.nExAlarmInCount; i++) {
                boxes.put(channels.nExAlarmInChannel[i] / BOX_SLOTS, BOX_SLOTS);
            }
            return boxes;
        } finally {
            LoginManager.instance().release(String.valueOf(device.getDeviceId()));
        }
    }

    @Override
    protected void onPostExecute(SparseArray<Integer> boxes) {
        if (listener != null) {
            listener.onResult(boxes == null ? FAILED : CHANNELS, boxes == null ? new SparseArray<Integer>() : boxes);
        }
    }
}
