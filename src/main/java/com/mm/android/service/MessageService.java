/*
 * Builds JSON parameters for the cloud REST interface and sends every call through request, which
 * checks the reply code and returns its data. The channel and accessory variants share query and
 * delete and differ only in the "ap" flag and in whose id goes in "channel". request is also
 * called by the other services of this package, which cast its data to the shape each method
 * returns.
 */
package com.mm.android.service;

import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.exception.CloudStatusException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud alarm messages of a device channel (or of an accessory, "Ap", linked to the device):
 * pages between two message ids and deletes by id or by time. Times are server time strings;
 * the filter is a comma list of the message types to keep (empty keeps all). Calls block.
 */
public class MessageService {
    MessageService() {
    }

    /** At most count messages, newest first, older than startSn and newer than endSn (-1: no bound). */
    public List<AlarmMessage> getAlarmMessages(String deviceId, String channelId, String startTime, String endTime,
                                               long startSn, long endSn, int count, String filter) throws CloudStatusException {
        return query(false, deviceId, channelId, startTime, endTime, startSn, endSn, count, filter);
    }

    public List<AlarmMessage> getApAlarmMessages(String deviceId, String apId, String startTime, String endTime,
                                                 long startSn, long endSn, int count, String filter) throws CloudStatusException {
        return query(true, deviceId, apId, startTime, endTime, startSn, endSn, count, filter);
    }

    /** True when the server deleted any of the messages. */
    public boolean deleteAlarmMessages(String deviceId, String channelId, List<Long> ids, String filter) throws CloudStatusException {
        return delete(AccountService.json("ap", false, "ids", new JSONArray(ids)), deviceId, channelId, filter);
    }

    public boolean deleteApMessages(String deviceId, String apId, List<Long> ids, String filter) throws CloudStatusException {
        return delete(AccountService.json("ap", true, "ids", new JSONArray(ids)), deviceId, apId, filter);
    }

    public boolean deleteAlarmMessagesByTime(String deviceId, String channelId, String startTime, String endTime, String filter) throws CloudStatusException {
        return delete(AccountService.json("ap", false, "begin", startTime, "end", endTime), deviceId, channelId, filter);
    }

    public boolean deleteApMessagesByTime(String deviceId, String apId, String startTime, String endTime, String filter) throws CloudStatusException {
        return delete(AccountService.json("ap", true, "begin", startTime, "end", endTime), deviceId, apId, filter);
    }

    private List<AlarmMessage> query(boolean ap, String sn, String channel, String begin, String end, long startSn,
                                     long endSn, int count, String filter) throws CloudStatusException {
        JSONObject p = AccountService.json("sn", sn, "channel", channel, "ap", ap, "begin", begin, "end", end,
                "count", count, "types", filter == null ? "" : filter);
        // Bounds are added only when non-negative, so -1 leaves them out: startSn 500 with endSn
        // -1 asks for messages before id 500 with no lower limit.
        if (startSn >= 0) AccountService.json(p, "beforeId", startSn);
        if (endSn >= 0) AccountService.json(p, "afterId", endSn);
        JSONArray rows = (JSONArray) request("alarmMessages", p);
        List<AlarmMessage> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            String type = r.optString("type");
            // The server's time is divided by 1000 with integer division, so 5999 becomes 5. The
            // type fills both type fields, and the message keeps the ap flag of the query.
            list.add(new AlarmMessage(r.optLong("id"), r.optLong("time") / 1000, type, type, r.optString("channel"), "", ap));
        }
        return list;
    }

    private boolean delete(JSONObject p, String sn, String channel, String filter) throws CloudStatusException {
        // Adds sn, channel and types to the object the caller built, so each public delete
        // supplies only ap and the ids or the time range. A null filter is sent as "", which keeps
        // all types.
        AccountService.json(p, "sn", sn, "channel", channel, "types", filter == null ? "" : filter);
        // When nothing is deleted, the count is 0 and the method returns false rather than
        // throwing.
        return ((JSONObject) request("deleteAlarmMessages", p)).optInt("deleted") > 0;
    }

    /**
     * Only code 20000 counts as success; any other code, including a missing one that optInt reads
     * as 0, throws CloudStatusException with that code. The data is returned uncast, and opt gives
     * null when it is absent.
     */
    static Object request(String method, JSONObject params) throws CloudStatusException {
        JSONObject reply = LCSDK_RestApi.getInstance().request(method, params);
        int code = reply.optInt("code");
        if (code != 20000) throw new CloudStatusException(code);
        return reply.opt("data");
    }
}
