// Stand-in for the cloud SDK task that subscribes a device's alarms for this user through the
// cloud (P2P) server. Params: user flag, serial number, device name.
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.cloud.utils.JsonUtil;
import com.mm.data.DeviceInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmDevicePushTask extends AsyncTask<String, Integer, Integer> {
    public interface AlarmDevicePushListener {
        void alarmDevicePushResult(int resultCode, int type, HashMap<String, ArrayList<Integer>> alarmMap);
    }

    private final DeviceInfo device;
    private final AlarmDevicePushListener listener;
    private final int type;
    private final HashMap<String, ArrayList<Integer>> alarmMap;

    public AlarmDevicePushTask(DeviceInfo device, AlarmDevicePushListener listener, int type, HashMap<String, ArrayList<Integer>> alarmMap) {
        this.device = device;
        this.listener = listener;
        this.type = type;
        this.alarmMap = alarmMap;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject body = new JSONObject(JsonUtil.makeAlarmServerConfigBody(alarmMap, params[1]))
                    .put("userFlag", params[0]).put("name", params.length > 2 ? params[2] : device.getDeviceName());
            return LCSDK_RestApi.getInstance().request("setAlarmPush", body).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.alarmDevicePushResult(result, type, alarmMap);
    }
}
