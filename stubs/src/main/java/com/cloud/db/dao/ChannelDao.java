// Stand-in for the cloud SDK's local channel cache (com.cloud.db.dao.ChannelDao): rows kept in
// memory per account, filled by the cloud stand-ins through addChannel.
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDao {
    private static final Map<String, ChannelDao> daos = new HashMap<String, ChannelDao>();
    private final List<ChannelEntity> rows = new ArrayList<ChannelEntity>();
    private int nextId = 1;

    public static synchronized ChannelDao getInstance(Context context, String user) {
        ChannelDao dao = daos.get(user);
        if (dao == null) {
            dao = new ChannelDao();
            daos.put(user, dao);
        }
        return dao;
    }

    public synchronized void addChannel(ChannelEntity entity) {
        if (entity.getId() == 0) {
            entity.setId(nextId);
        }
        nextId = Math.max(nextId, entity.getId() + 1);
        rows.add(entity);
    }

    public synchronized void deleteBySn(String sn) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (sn.equals(rows.get(i).getDeviceSN())) rows.remove(i);
        }
    }

    public synchronized ChannelEntity getChannelEntityById(int id) {
        for (ChannelEntity e : rows) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public synchronized ChannelEntity getChannelBySNAndNum(String sn, int num) {
        for (ChannelEntity e : rows) {
            if (e.getNum() == num && e.getDeviceSN() != null && e.getDeviceSN().equals(sn)) return e;
        }
        return null;
    }

    /** Stores the alarm types pushed for one channel of the device (joined by commas; none clears them). */
    public synchronized void updateChannelAlarm(String sn, int num, List<String> alarmTypes) {
        ChannelEntity e = getChannelBySNAndNum(sn, num);
        if (e != null) e.setAlarmTypeString(android.text.TextUtils.join(",", alarmTypes));
    }

    public synchronized List<ChannelEntity> getChannelListBySN(String sn) {
        List<ChannelEntity> list = new ArrayList<ChannelEntity>();
        for (ChannelEntity e : rows) {
            if (e.getDeviceSN() != null && e.getDeviceSN().equals(sn)) list.add(e);
        }
        return list;
    }
}
