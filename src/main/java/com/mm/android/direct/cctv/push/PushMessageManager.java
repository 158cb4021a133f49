package com.mm.android.direct.cctv.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The alarm push messages received for the devices, kept in the app's preferences "pushMessage",
 * one record per key: "device name::device id::channel::event::time::push id::channel id::key::
 * ...::read flag::push type" (the key is the record's own preference key, a number; "first" and
 * "last" are kept beside the records).
 */
public class PushMessageManager {
    private static PushMessageManager instance;
    /** The records as the push intake and the push list keep them. */
    private static final String RECORDS = "pushMessage";
    private final SharedPreferences records;
    private final Context app;

    private PushMessageManager(Context context) {
        app = context.getApplicationContext();
        records = app.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    public static synchronized PushMessageManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    /**
     * Keeps an arriving record under the next key ("last", from 0), which becomes its field 7, and
     * answers the record as kept.
     */
    public synchronized String addMessage(String[] fields) {
        int key = records.getInt("last", 0);
        fields[7] = String.valueOf(key);
        String record = android.text.TextUtils.join("::", fields);
        SharedPreferences.Editor editor = records.edit().putString(fields[7], record).putInt("last", key + 1);
        if (records.getInt("first", -1) == -1) {
            editor.putInt("first", key);
        }
        editor.commit();
        return record;
    }

    /** Drops the messages of the device with this id. */
    public synchronized void removeByDeviceId(int deviceId) {
        SharedPreferences.Editor editor = records.edit();
        for (java.util.Map.Entry<String, ?> entry : records.getAll().entrySet()) {
            String[] fields = record(entry.getValue());
            if (fields != null && fields[1].equals(String.valueOf(deviceId))) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    /** The stored records of the alarm type ("all" any, "other" all but face and motion alarms). */
    public synchronized java.util.ArrayList<String> getPushMessages(String type) {
        java.util.ArrayList<String> list = new java.util.ArrayList<String>();
        for (Object value : records.getAll().values()) {
            String[] fields = record(value);
            if (fields != null && isOfType(fields[3], type)) {
                list.add((String) value);
            }
        }
        return list;
    }

    /** Deletes the stored records of the alarm type, as getPushMessages chooses them. */
    public synchronized void clearByType(String type) {
        SharedPreferences.Editor editor = records.edit();
        for (java.util.Map.Entry<String, ?> entry : records.getAll().entrySet()) {
            String[] fields = record(entry.getValue());
            if (fields != null && isOfType(fields[3], type)) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }

    private static boolean isOfType(String event, String type) {
        if (type == null || "all".equals(type)) {
            return true;
        }
        if ("other".equals(type)) {
            return !"FaceDetection".equals(event) && !"VideoMotion".equals(event);
        }
        return type.equals(event);
    }

    /** The fields of a stored record, or null for a value that is none (as "first" and "last"). */
    private static String[] record(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String[] fields = ((String) value).split("::");
        return fields.length > 7 ? fields : null;
    }
}
