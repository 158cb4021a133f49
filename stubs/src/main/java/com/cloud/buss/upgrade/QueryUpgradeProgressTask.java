// Stand-in for the cloud SDK task that reads a device's upgrade state ("downloading",
// "upgrading", "idle") and percent from the cloud server.
package com.cloud.buss.upgrade;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

public class QueryUpgradeProgressTask {
    public interface QueryProgressListener {
        void QueryProgressResult(int resultCode, String id, String status, String percent);
    }

    /** Runs on the caller's thread (the caller polls from a timer). */
    public static void query(QueryProgressListener listener, String sn) {
        JSONObject reply;
        try {
            reply = LCSDK_RestApi.getInstance().request("queryUpgradeProgress", new JSONObject().put("sn", sn));
        } catch (Exception e) {
            reply = new JSONObject();
        }
        JSONObject data = reply.optJSONObject("data");
        listener.QueryProgressResult(reply.optInt("code", -1), sn, data == null ? "idle" : data.optString("status"),
                data == null ? "0" : data.optString("percent"));
    }
}
