// Stand-in for the cloud SDK task that sets the on/off status of channel abilities (alarm types)
// of a device on the cloud server.
package com.cloud.buss.ability;

import android.os.AsyncTask;

import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SetChannelListAbilityStatusTask extends AsyncTask<String, Integer, Integer> {
    public interface SetChannelAbilityStatusListener {
        void setChannelAbilityStatusResult(int resultCode, String id, HashMap<Integer, HashMap<String, Boolean>> abilityMap);
    }

    private final SetChannelAbilityStatusListener listener;
    private final String sn;
    private final HashMap<Integer, HashMap<String, Boolean>> abilityMap;

    public SetChannelListAbilityStatusTask(SetChannelAbilityStatusListener listener, String sn, HashMap<Integer, HashMap<String, Boolean>> abilityMap) {
        this.listener = listener;
        this.sn = sn;
        this.abilityMap = abilityMap;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject channels = new JSONObject();
            for (Map.Entry<Integer, HashMap<String, Boolean>> e : abilityMap.entrySet()) {
                channels.put(String.valueOf(e.getKey()), new JSONObject(e.getValue()));
            }
            return LCSDK_RestApi.getInstance().request("setChannelAbilityStatus",
                    new JSONObject().put("sn", sn).put("channels", channels)).optInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.setChannelAbilityStatusResult(result, sn, abilityMap);
    }
}
