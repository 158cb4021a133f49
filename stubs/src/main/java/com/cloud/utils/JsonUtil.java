// Stand-in for the cloud SDK's JSON helpers: request bodies for alarm push and the result code of
// an SDK JSON answer.
package com.cloud.utils;

import com.cloud.db.entity.DeviceEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JsonUtil {
    /** {"sn":..., "type":..., "channels":{"0":{"motionDetect":true}}} from alarm type -> channels. */
    public static String makeAlarmCloudPushRequest(DeviceEntity device, HashMap<String, ArrayList<Integer>> alarmInfo, int type) throws JSONException {
        return new JSONObject(makeAlarmServerConfigBody(alarmInfo, device.getSN())).put("type", type).toString();
    }

    public static String makeAlarmServerConfigBody(HashMap<String, ArrayList<Integer>> alarmMap, String sn) throws JSONException {
        JSONObject channels = new JSONObject();
        for (Map.Entry<String, ArrayList<Integer>> e : alarmMap.entrySet()) {
            for (Integer ch : e.getValue()) {
                JSONObject types = channels.optJSONObject(String.valueOf(ch));
                if (types == null) {
                    types = new JSONObject();
                    channels.put(String.valueOf(ch), types);
                }
                types.put(e.getKey(), true);
            }
        }
        return new JSONObject().put("sn", sn).put("channels", channels).toString();
    }

    /** The "code" of an SDK answer; -1 when it is not JSON. */
    public static int parseJSONToResult(String json) {
        try {
            return new JSONObject(json).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }
}
