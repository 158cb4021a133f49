// Stand-in for the cloud SDK task that unbinds one of the account's own devices on the cloud
// server (result code 20000 on success).
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

public class UnBindDeviceTask extends AsyncTask<String, Integer, Integer> {
    public interface OnUnBindDeviceResultListener {
        void onUnBindDeviceResult(int returnCode);
    }

    private final String sn;
    private final OnUnBindDeviceResultListener listener;

    public UnBindDeviceTask(String sn, OnUnBindDeviceResultListener listener) {
        this.sn = sn;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return LCSDK_RestApi.getInstance().request("unbindDevice", new JSONObject().put("sn", sn)).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onUnBindDeviceResult(result);
    }
}
