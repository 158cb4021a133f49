/*
 * Keeps favorite groups in the groups table, each with its channel ids stored as one comma-joined
 * text such as "12,1000005". Reading splits that text back into a map whose keys are the ids and
 * whose values are all empty, so only the ids and their order survive a save and a load.
 * getGroupChannels resolves the local ids through ChannelManager. Reads and writes hold the same
 * lock as the other data managers.
 */
package com.mm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The favorite groups of the groups table; the groups are local, whoever is logged in. */
public class FavoriteManager {
    private static FavoriteManager instance;

    public static synchronized FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelIdManager.getInstance().getDatabase();
    }

    public List<FavoriteGroup> getFavoriteGroups(Context context, String userName) {
        synchronized (ChannelIdManager.getInstance()) {
            List<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();
            Cursor c = db().rawQuery("SELECT id, name, channelMap FROM groups ORDER BY id", null);
            try {
                while (c.moveToNext()) {
                    FavoriteGroup group = new FavoriteGroup();
                    group.setId(c.getInt(0));
                    group.setName(c.getString(1));
                    Map<Integer, String> map = new LinkedHashMap<Integer, String>();
                    String stored = c.getString(2);
                    if (!TextUtils.isEmpty(stored)) {
                        for (String id : stored.split(",")) {
                            // A piece that is not a number makes Integer.valueOf throw
                            // NumberFormatException, which ends the whole read. A repeated id is
                            // kept once.
                            map.put(Integer.valueOf(id.trim()), "");
                        }
                    }
                    group.setChannelMap(map);
                    groups.add(group);
                }
            } finally {
                c.close();
            }
            return groups;
        }
    }

    /** Inserts a group without id (and gives it the new id), else updates it. */
    public void saveGroup(FavoriteGroup group) {
        synchronized (ChannelIdManager.getInstance()) {
            ContentValues v = new ContentValues();
            v.put("name", group.getName());
            // Keys are joined in the map's iteration order. An empty map stores an empty text,
            // which loads back as an empty map.
            v.put("channelMap", TextUtils.join(",", group.getChannelMap().keySet()));
            if (group.getId() == 0) {
                // insert returns the new row id as a long, or -1 on failure. That value becomes
                // the group's id, so the next save runs as an update.
                group.setId((int) db().insert("groups", null, v));
            } else {
                db().update("groups", v, "id = ?", new String[]{String.valueOf(group.getId())});
            }
        }
    }

    public void deleteGroup(int id) {
        synchronized (ChannelIdManager.getInstance()) {
            db().delete("groups", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /** Adds the channel ids to the group and saves it. */
    public void addFavorite(FavoriteGroup group, List<Integer> channelIds, Context context, String userName) {
        // The group is changed in place before the save, and an id already in the map is kept
        // once.
        for (Integer id : channelIds) {
            group.getChannelMap().put(id, "");
        }
        saveGroup(group);
    }

    /** The group's local channels (ids below 1000000) that still exist. */
    public List<ChannelInfo> getGroupChannels(FavoriteGroup group) {
        List<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        for (Integer id : group.getChannelMap().keySet()) {
            // Ids at or above 1000000 are skipped, and so are ids whose channel row no longer
            // exists. Each remaining id costs one query, and the list follows the map's order.
            if (id < 1000000) {
                ChannelInfo channel = ChannelManager.getInstance().getChannelById(id);
                if (channel != null) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }
}
