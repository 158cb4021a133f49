// Stand-in for the cloud SDK task that removes devices shared to this account (result 20000 when
// every device was unshared).
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

import java.util.List;

public class UnShareConfigTask extends AsyncTask<String, Integer, Integer> {
    public interface OnShareConfigResultListener {
        void onShareConfigResult(int returnCode);
    }

    private final String user;
    private final List<DeviceEntity> devices;
    private final OnShareConfigResultListener listener;

    public UnShareConfigTask(String user, List<DeviceEntity> devices, OnShareConfigResultListener listener) {
        this.user = user;
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int code = 20000;
        try {
            for (DeviceEntity d : devices) {
                int c = LCSDK_RestApi.getInstance().request("unshareDevice", new JSONObject().put("sn", d.getSN()).put("user", user)).optInt("code");
                if (c != 20000) code = c;
            }
        } catch (Exception e) {
            code = -1;
        }
        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.onShareConfigResult(result);
    }
}
