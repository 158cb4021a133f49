package com.mm.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The push subscriptions (pushs table) and alarm messages (messages table) of local devices. */
public class MessageManager {
    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelIdManager.getInstance().getDatabase();
    }

    public void addRecord(AlarmRecord record) {
        synchronized (ChannelIdManager.getInstance()) {
            db().execSQL("INSERT INTO pushs(cid,did,uuid,type,time,pushtype) VALUES(?,?,?,?,?,?)",
                    new Object[]{record.getChannelId(), record.getDeviceId(), record.getUuid(), record.getType(),
                            String.valueOf(record.getTime()), record.getPushType()});
        }
    }

    public List<AlarmRecord> getRecords(int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            ArrayList<AlarmRecord> records = new ArrayList<AlarmRecord>();
            Cursor c = db().rawQuery("SELECT cid, did, uuid, type, pushtype, time FROM pushs WHERE did = ? ORDER BY id",
                    new String[]{String.valueOf(deviceId)});
            try {
                while (c.moveToNext()) {
                    records.add(new AlarmRecord(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4),
                            c.isNull(5) ? 0 : Long.parseLong(c.getString(5))));
                }
            } finally {
                c.close();
            }
            return records;
        }
    }

    public void clearRecords(int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("pushs", "did = ?", new String[]{String.valueOf(deviceId)});
        }
    }

    /** Push is on for a device while it has subscription records. */
    public boolean isPushEnabled(int deviceId) {
        return count("pushs", deviceId) > 0;
    }

    public boolean hasMessages(int deviceId) {
        return count("messages", deviceId) > 0;
    }

    public void clear(int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("messages", "did = ?", new String[]{String.valueOf(deviceId)});
        }
    }

    /** No quiet period can be set in this app, so no time is within one. */
    public boolean isWithinQuietTime(long time) {
        return false;
    }

    private int count(String table, int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE did = ?", new String[]{String.valueOf(deviceId)});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }
}
