/*
 * Reads and writes the alarmchannel table through the database owned by ChannelIdManager. It locks
 * on that manager's instance, so its work never overlaps with the other database users. Reads fill
 * a per-device cache of lists. Each write drops that device's entry, so the next read reloads it
 * from the table. Callers get copies of a cached list, but the channel objects inside are shared.
 */
package com.mm.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The alarm outputs of local devices (alarmchannel table), cached per device until refresh. */
public class AlarmOutConfigManager {
    private static AlarmOutConfigManager instance;
    /**
     * Maps a device id to its outputs ordered by num. It is guarded by the ChannelIdManager lock,
     * not by this object.
     */
    private final Map<Integer, List<AlarmOutChannel>> cache = new HashMap<Integer, List<AlarmOutChannel>>();

    public static synchronized AlarmOutConfigManager getInstance() {
        if (instance == null) {
            instance = new AlarmOutConfigManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelIdManager.getInstance().getDatabase();
    }

    /** Adds count outputs, state 0, named "name 1", "name 2"... */
    public void addAlarmOut(int deviceId, int count, String name) {
        synchronized (ChannelIdManager.getInstance()) {
            for (int k = 0; k < count; k++) {
                // With name "Out" and count 2, this adds rows num 0 "Out 1" and num 1 "Out 2".
                // Rows go on top of any the device already has.
                db().execSQL("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
                        new Object[]{deviceId, k, String.format(Locale.US, "%s %d", name, k + 1), 0});
            }
            cache.remove(deviceId);
        }
    }

    /** Replaces the device's outputs by these, naming each "name N" from its index. */
    public void save(int deviceId, List<AlarmOutChannel> channels, String name) {
        synchronized (ChannelIdManager.getInstance()) {
            // Deleting first makes the list the device's whole set of outputs. The names in the
            // channels are ignored and rebuilt from name and index.
            db().delete("alarmchannel", "did = ?", new String[]{String.valueOf(deviceId)});
            for (AlarmOutChannel channel : channels) {
                db().execSQL("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)",
                        new Object[]{deviceId, channel.getIndex(),
                                String.format(Locale.US, "%s %d", name, channel.getIndex() + 1), channel.getState()});
            }
            cache.remove(deviceId);
        }
    }

    public List<AlarmOutChannel> getAlarmOutChannels(int deviceId) {
        synchronized (ChannelIdManager.getInstance()) {
            List<AlarmOutChannel> list = cache.get(deviceId);
            if (list == null) {
                list = new ArrayList<AlarmOutChannel>();
                Cursor c = db().rawQuery("SELECT num, name, state FROM alarmchannel WHERE did = ? ORDER BY num",
                        new String[]{String.valueOf(deviceId)});
                try {
                    while (c.moveToNext()) {
                        AlarmOutChannel channel = new AlarmOutChannel();
                        channel.setIndex(c.getInt(0));
                        channel.setName(c.getString(1));
                        channel.setState(c.getInt(2));
                        list.add(channel);
                    }
                } finally {
                    c.close();
                }
                cache.put(deviceId, list);
            }
            // Returns a copy, so a caller that adds or removes entries does not change the cache.
            return new ArrayList<AlarmOutChannel>(list);
        }
    }

    /** Drops the cache, so the next read comes from the table. */
    public void refresh() {
        synchronized (ChannelIdManager.getInstance()) {
            cache.clear();
        }
    }
}
