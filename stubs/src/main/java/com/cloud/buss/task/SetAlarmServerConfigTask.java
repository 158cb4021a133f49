// Stand-in for the cloud SDK task that writes the alarm-server config of a device. Params:
// enable ("1"/"0"), JSON body from JsonUtil.makeAlarmServerConfigBody.
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

public class SetAlarmServerConfigTask extends AsyncTask<String, Integer, Integer> {
    public interface SetAlarmServerConfigListener {
        void onSetAlarmServerConfigResult(int resultCode, int type);
    }

    private final SetAlarmServerConfigListener listener;
    private final int type;

    public SetAlarmServerConfigTask(SetAlarmServerConfigListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject body = new JSONObject(params[1]);
            if (!"1".equals(params[0])) {
                body.put("channels", new JSONObject());
            }
            return LCSDK_RestApi.getInstance().request("setAlarmPush", body).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSetAlarmServerConfigResult(result, type);
        }
    }
}
