// Stand-in for the cloud SDK task that asks the cloud server to upgrade a device from a URL.
package com.cloud.buss.upgrade;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

public class UpgradeDeviceTask extends AsyncTask<String, Integer, Integer> {
    public interface UpgradeDeviceListener {
        void UpgradeDeviceResult(int resultCode);
    }

    private final UpgradeDeviceListener listener;

    public UpgradeDeviceTask(UpgradeDeviceListener listener) {
        this.listener = listener;
    }

    /** Params: serial number, upgrade URL. */
    @Override
    protected Integer doInBackground(String... params) {
        try {
            return LCSDK_RestApi.getInstance().request("upgradeDevice",
                    new JSONObject().put("sn", params[0]).put("url", params[1])).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.UpgradeDeviceResult(result);
    }
}
