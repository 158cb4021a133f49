// Stand-in for the cloud SDK task that reports this install's push id (with the sender id and
// two client ids) to the cloud server. Result 1 means accepted, 0 refused.
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

public class SendPushIdTask extends AsyncTask<String, Integer, Integer> {
    public interface SendPushIdListener {
        void onSendPushIdResult(int result);
    }

    private final String senderId, pushId, clientId, terminalId;
    private final SendPushIdListener listener;

    public SendPushIdTask(String senderId, String pushId, String clientId, String terminalId, SendPushIdListener listener) {
        this.senderId = senderId;
        this.pushId = pushId;
        this.clientId = clientId;
        this.terminalId = terminalId;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject body = new JSONObject().put("senderId", senderId == null ? "" : senderId)
                    .put("pushId", pushId == null ? "" : pushId).put("clientId", String.valueOf(clientId))
                    .put("terminalId", String.valueOf(terminalId));
            return LCSDK_RestApi.getInstance().request("sendPushId", body).optInt("code") == 20000 ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onSendPushIdResult(result);
        }
    }
}
