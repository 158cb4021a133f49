/*
 * Keeps two per-device tables: pushs holds the subscription records whose presence marks push as
 * on, and messages holds the alarms that boxes push. Records come back as AlarmRecord objects by
 * device id. Messages are read through queryMessages, which joins devices to add the device name.
 * Both tables are counted through count. Every statement holds the lock of the object
 * ChannelIdManager.getInstance() returns, which the other data managers lock on too.
 */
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
            // The time is stored as decimal text, and getRecords parses it back with
            // Long.parseLong.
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
                    // The constructor arguments follow the SELECT order. A NULL time reads as 0,
                    // while text that is not a number throws NumberFormatException.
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
            // Removing a device's records makes isPushEnabled false for it.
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

    /** Keeps an alarm message that a box pushed, unread. */
    public void addMessage(int deviceId, String sn, String ip, int channel, String type, String time) {
        synchronized (ChannelIdManager.getInstance()) {
            // time is stored as given, and getAlarmMessages sorts by this text. The order is
            // chronological only when the text sorts the same way as the times, as a fixed-width,
            // year-first format does.
            db().execSQL("INSERT INTO messages(did, sn, ip, channel, type, time) VALUES(?,?,?,?,?,?)",
                    new Object[]{deviceId, sn, ip, channel, type, time});
        }
    }

    /** The alarm messages of the box whose address field is ip, newest first. */
    public List<AlarmMessage> getAlarmMessages(String ip) {
        // The where text also carries the ORDER BY. Messages with equal time put the higher id
        // first.
        return queryMessages("m.ip = ? ORDER BY m.time DESC, m.id DESC", ip);
    }

    public AlarmMessage getMessageById(int id) {
        // Null when no message has this id.
        List<AlarmMessage> list = queryMessages("m.id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the read state, the only field of a message that changes. */
    public void updateMessage(AlarmMessage message) {
        synchronized (ChannelIdManager.getInstance()) {
            // No other field of the message object is written.
            db().execSQL("UPDATE messages SET isread = ? WHERE id = ?", new Object[]{message.isRead() ? 1 : 0, message.getId()});
        }
    }

    public void deleteMessage(int id) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("messages", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** Removes the messages of one alarm input channel of a box. */
    public void deleteMessages(String sn, int channel) {
        synchronized (ChannelIdManager.getInstance()) {
            // Matches by serial and channel, across all device ids.
            db().delete("messages", "sn = ? AND channel = ?", new String[]{sn, String.valueOf(channel)});
        }
    }

    public void clearBySn(String sn) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("messages", "sn = ?", new String[]{sn});
        }
    }

    public void clearAll() {
        synchronized (ChannelIdManager.getInstance()) {
            // Deletes every message of every device; the pushs table is untouched.
            db().delete("messages", null, null);
        }
    }

    private List<AlarmMessage> queryMessages(String where, String arg) {
        synchronized (ChannelIdManager.getInstance()) {
            ArrayList<AlarmMessage> list = new ArrayList<AlarmMessage>();
            // LEFT JOIN keeps messages whose device row is gone, and their name is null. where is
            // pasted into the SQL and only arg is bound, so callers in this class pass fixed
            // clauses and put the value in arg.
            Cursor c = db().rawQuery("SELECT m.id, m.sn, m.ip, m.channel, m.type, m.time, m.isread, d.name"
                    + " FROM messages m LEFT JOIN devices d ON d.id = m.did WHERE " + where, new String[]{arg});
            try {
                while (c.moveToNext()) {
                    list.add(new AlarmMessage(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
                            c.getString(5), c.getInt(6) != 0, c.getString(7)));
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    /** No quiet period can be set in this app, so no time is within one. */
    public boolean isWithinQuietTime(long time) {
        return false;
    }

    private int count(String table, int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            // The table name is pasted into the SQL, and this class passes only "pushs" and
            // "messages". COUNT(*) yields one row, and moveToFirst still guards the read with a
            // fallback of 0.
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE did = ?", new String[]{String.valueOf(deviceId)});
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }
}
