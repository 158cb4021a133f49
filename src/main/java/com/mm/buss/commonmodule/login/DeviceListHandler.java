/*
 * Turns a DDNS/cloud account's device-list JSON into DeviceInfo rows appended to a list the caller
 * supplies, and returns one of four status codes. The shared instance from getInstance does the
 * parsing and keeps no per-call state, so each call depends only on its arguments.
 */
package com.mm.buss.commonmodule.login;

import com.mm.data.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the device list JSON of a DDNS/cloud account ({"error":..., "devices":[{"name", "ip",
 * "port", "user", "password"}]}) into DeviceInfo rows entered by address of that service type.
 */
public class DeviceListHandler {
    /**
     * Status codes of parseDeviceList: OK once at least one row was added, EMPTY when the devices
     * array is missing or has no entries, AUTH_ERROR when the service sent a nonzero error, and
     * FAILED for null, empty or malformed JSON.
     */
    public static final int OK = 0, FAILED = -1, EMPTY = 1, AUTH_ERROR = 2;
    private static DeviceListHandler instance;

    public static synchronized DeviceListHandler getInstance() {
        if (instance == null) {
            instance = new DeviceListHandler();
        }
        return instance;
    }

    public int parseDeviceList(String json, List<DeviceInfo> devices, int type) {
        if (json == null || json.isEmpty()) {
            return FAILED;
        }
        try {
            JSONObject root = new JSONObject(json);
            // A missing "error" key counts as 0, so a bare {"devices":[...]} is accepted; any
            // nonzero value, such as 3, returns before any row is added.
            if (root.optInt("error", 0) != 0) {
                return AUTH_ERROR;
            }
            JSONArray list = root.optJSONArray("devices");
            if (list == null || list.length() == 0) {
                return EMPTY;
            }
            for (int i = 0; i < list.length(); i++) {
                // getJSONObject throws when an entry is not an object; the catch then returns
                // FAILED, but rows added for earlier entries stay in the caller's list.
                JSONObject d = list.getJSONObject(i);
                DeviceInfo device = new DeviceInfo();
                device.setDeviceName(d.optString("name"));
                device.setIp(d.optString("ip"));
                // The port is stored as text, and an entry without a numeric "port" gets
                // DeviceLoginManager.defaultPort; missing text fields become empty strings through
                // optString.
                device.setPort(String.valueOf(d.optInt("port", DeviceLoginManager.defaultPort)));
                device.setUsername(d.optString("user"));
                device.setPassword(d.optString("password"));
                // The service type passed in is stored in the channel number field of every row
                // from this list.
                device.setChannelNo(type);
                devices.add(device);
            }
            return OK;
        } catch (JSONException e) {
            return FAILED;
        }
    }
}
