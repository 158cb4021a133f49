// Stand-in for the cloud SDK task that sends a cloud device's alarm-push subscription (a JSON body
// made by JsonUtil) to the cloud server. Params: body, serial number.
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmCloudPushTask extends AsyncTask<String, Integer, Integer> {
    public interface AlarmCloudPushListener {
        void alarmCloudPushResult(int resultCode, int type, HashMap<String, ArrayList<Integer>> alarmMap);
    }

    private final AlarmCloudPushListener listener;
    private final int type;
    private final HashMap<String, ArrayList<Integer>> alarmMap;

    public AlarmCloudPushTask(AlarmCloudPushListener listener, int type, HashMap<String, ArrayList<Integer>> alarmMap) {
        this.listener = listener;
        this.type = type;
        this.alarmMap = alarmMap;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return LCSDK_RestApi.getInstance().request("setAlarmPush", new JSONObject(params[0]).put("sn", params[1])).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.alarmCloudPushResult(result, type, alarmMap);
    }
}
