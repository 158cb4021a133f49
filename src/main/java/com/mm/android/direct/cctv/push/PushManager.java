package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.push.PushConfigManager;
import com.mm.push.PushInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** Subscribes this phone to a device's alarm pushes, through the device's push registration. */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** This phone's push token, or null while it has none. */
    public String getRegisterId(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        return TextUtils.isEmpty(token) ? null : token;
    }

    /**
     * Registers the phone on the logged-in device for the events (event name to channels) under
     * the app tag; an empty event map stops the pushes. type is 1 for door stations and 2 for
     * alarm boxes. True when the device took the registration.
     */
    public boolean subscribe(long handle, String registerId, String appId, long period,
                             HashMap<String, ArrayList<Integer>> events, String deviceUid, String deviceName, int type) {
        PushInfo info = new PushInfo();
        info.token = registerId;
        info.appId = appId;
        info.period = period;
        info.events = events == null ? new HashMap<String, ArrayList<Integer>>() : events;
        info.deviceUid = deviceUid;
        info.deviceName = deviceName;
        info.type = type;
        boolean done = registerId != null && PushConfigManager.getInstance().setPushConfig(handle, info);
        if (done && !TextUtils.isEmpty(deviceUid)) {
            savePushMap(deviceUid, info.events);
        }
        return done;
    }

    /** Registers a camera or recorder (type 0) under this app's own tag. */
    public boolean subscribe(long handle, String registerId, long period, HashMap<String, ArrayList<Integer>> events,
                             String deviceUid, String deviceName) {
        String appId = AppSession.getAppProvider().getAppContext().getPackageName();
        return subscribe(handle, registerId, appId, period, events, deviceUid, deviceName, 0);
    }

    /** The events a door station pushes when none were chosen: unanswered calls of its first channel. */
    public HashMap<String, ArrayList<Integer>> getDefaultSubscribeMap() {
        HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channels = new ArrayList<Integer>();
        channels.add(0);
        events.put("CallNoAnswered", channels);
        return events;
    }

    /** The events last registered for the device with this id; the default ones when there are none. */
    public HashMap<String, ArrayList<Integer>> getPushMap(String deviceUid) {
        String saved = maps().getString(deviceUid, null);
        if (saved == null) {
            return getDefaultSubscribeMap();
        }
        HashMap<String, ArrayList<Integer>> events = new HashMap<String, ArrayList<Integer>>();
        try {
            org.json.JSONObject json = new org.json.JSONObject(saved);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String event = it.next();
                org.json.JSONArray list = json.getJSONArray(event);
                ArrayList<Integer> channels = new ArrayList<Integer>();
                for (int i = 0; i < list.length(); i++) {
                    channels.add(list.getInt(i));
                }
                events.put(event, channels);
            }
        } catch (org.json.JSONException e) {
            return getDefaultSubscribeMap();
        }
        return events;
    }

    private static android.content.SharedPreferences maps() {
        return AppSession.getAppProvider().getAppContext().getSharedPreferences("push_maps", Context.MODE_PRIVATE);
    }

    /** Keeps the events registered for the device; none (a stop) forgets them. */
    private static void savePushMap(String deviceUid, HashMap<String, ArrayList<Integer>> events) {
        if (events.isEmpty()) {
            maps().edit().remove(deviceUid).apply();
            return;
        }
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (java.util.Map.Entry<String, ArrayList<Integer>> e : events.entrySet()) {
                json.put(e.getKey(), new org.json.JSONArray(e.getValue() == null ? new ArrayList<Integer>() : e.getValue()));
            }
        } catch (org.json.JSONException ignored) {
        }
        maps().edit().putString(deviceUid, json.toString()).apply();
    }
}
