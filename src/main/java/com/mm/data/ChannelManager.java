/*
 * Stores each device's channels as rows numbered from 0 in the channels table and maps them back
 * to ChannelInfo objects. Writers add, renumber, rename or delete rows by device id, and every
 * reader goes through query, which returns rows ordered by num. All work holds the lock of the
 * object ChannelIdManager.getInstance() returns, which the other data managers lock on too, so a
 * multi-step change such as refreshChannels is not interleaved with their writes.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The local channels, rows of the channels table keyed by device id (did) and number (num). */
public class ChannelManager {
    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelIdManager.getInstance().getDatabase();
    }

    /** Adds count channels named "name 01", "name 02"... after the device's last channel. */
    public void addChannel(int deviceId, int count, String name) {
        // A negative count throws NegativeArraySizeException here, and zero adds nothing. %02d
        // pads to two digits, so count 3 with name "Cam" gives "Cam 01", "Cam 02" and "Cam 03",
        // while a hundredth channel becomes "Cam 100".
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = String.format(Locale.US, "%s %02d", name, i + 1);
        }
        addChannels(deviceId, names);
    }

    public void addChannels(int deviceId, String[] names) {
        synchronized (ChannelIdManager.getInstance()) {
            // New numbers continue from the current row count: a device holding nums 0 and 1 that
            // gets three names receives nums 2, 3 and 4. This follows the last number only while
            // the existing nums run from 0 without gaps. The lock keeps another writer from taking
            // the same numbers between the count and the inserts.
            int next = getChannels(deviceId).size();
            for (int i = 0; i < names.length; i++) {
                ContentValues v = new ContentValues();
                v.put("did", deviceId);
                v.put("num", next + i);
                v.put("name", names[i]);
                db().insert("channels", null, v);
            }
        }
    }

    /** Replaces all channels of the device by new ones with these names (new ids). */
    public void resetChannels(int deviceId, String[] names) {
        synchronized (ChannelIdManager.getInstance()) {
            // After removal the count is 0, so the new rows are numbered from 0. Java monitors are
            // reentrant, so the nested calls lock again without blocking, and readers never see
            // the device with no channels.
            removeChannels(deviceId);
            addChannels(deviceId, names);
        }
    }

    /** Keeps channels numbered below count, drops the rest and adds missing ones. */
    public void refreshChannels(DeviceInfo device, int count) {
        synchronized (ChannelIdManager.getInstance()) {
            int deviceId = device.getDeviceId();
            // With nums 0..5 and count 4, nums 4 and 5 go and nothing is added. With nums 0 and 1
            // and count 4, nothing goes, and "Channel 03" and "Channel 04" are added as nums 2 and
            // 3.
            db().delete("channels", "did = ? AND num >= ?", new String[]{String.valueOf(deviceId), String.valueOf(count)});
            int have = getChannels(deviceId).size();
            // Math.max keeps the array size from going negative when more rows remain than count.
            String[] names = new String[Math.max(0, count - have)];
            for (int i = 0; i < names.length; i++) {
                names[i] = String.format(Locale.US, "Channel %02d", have + i + 1);
            }
            addChannels(deviceId, names);
        }
    }

    public void removeChannels(int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("channels", "did = ?", new String[]{String.valueOf(deviceId)});
        }
    }

    /** Renames the device's channels in number order; channels beyond names keep theirs. */
    public void setChannelNames(int deviceId, String[] names) {
        synchronized (ChannelIdManager.getInstance()) {
            // Name i goes to num i. A name with no matching channel updates no row and raises no
            // error.
            for (int i = 0; i < names.length; i++) {
                saveChannelName(names[i], deviceId, i);
            }
        }
    }

    public void saveChannelName(String name, int deviceId, int num) {
        synchronized (ChannelIdManager.getInstance()) {
            db().execSQL("UPDATE channels SET name = ? WHERE did = ? AND num = ?", new Object[]{name, deviceId, num});
        }
    }

    public void setVtoType(int vtoFlag, int deviceId, int num) {
        synchronized (ChannelIdManager.getInstance()) {
            // query reads isVTO back as a call channel only when it equals 1.
            db().execSQL("UPDATE channels SET isVTO = ? WHERE did = ? AND num = ?", new Object[]{vtoFlag, deviceId, num});
        }
    }

    public ChannelInfo getChannelById(int id) {
        List<ChannelInfo> list = query("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public ChannelInfo getChannel(int deviceId, int num) {
        List<ChannelInfo> list = query("did = ? AND num = ?", String.valueOf(deviceId), String.valueOf(num));
        return list.isEmpty() ? null : list.get(0);
    }

    public ChannelInfo getFirstChannel(int deviceId) {
        List<ChannelInfo> list = getChannels(deviceId);
        // The first row has the lowest num, since query sorts by num.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ChannelInfo> getChannels(int deviceId) {
        return query("did = ?", String.valueOf(deviceId));
    }

    public List<String> getChannelNames(int deviceId) {
        List<String> names = new ArrayList<String>();
        for (ChannelInfo channel : getChannels(deviceId)) {
            names.add(channel.getName());
        }
        return names;
    }

    private List<ChannelInfo> query(String where, String... args) {
        synchronized (ChannelIdManager.getInstance()) {
            List<ChannelInfo> list = new ArrayList<ChannelInfo>();
            Cursor c = db().query("channels", null, where, args, null, null, "num");
            try {
                // getColumnIndex gives -1 when the table has no isVTO column, and then every
                // channel reads as not a call channel instead of failing.
                int vto = c.getColumnIndex("isVTO");
                while (c.moveToNext()) {
                    ChannelInfo ch = new ChannelInfo();
                    ch.setId(c.getInt(c.getColumnIndex("id")));
                    ch.setDeviceId(c.getInt(c.getColumnIndex("did")));
                    ch.setNum(c.getInt(c.getColumnIndex("num")));
                    ch.setName(c.getString(c.getColumnIndex("name")));
                    ch.setLinkId(c.getInt(c.getColumnIndex("linkid")));
                    ch.setCallChannel(vto >= 0 && c.getInt(vto) == 1);
                    list.add(ch);
                }
            } finally {
                // Closing in finally frees the cursor even when reading a row throws.
                c.close();
            }
            return list;
        }
    }
}
