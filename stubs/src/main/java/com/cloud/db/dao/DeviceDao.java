// Stand-in for the cloud SDK's local device cache (com.cloud.db.dao.DeviceDao): rows kept in memory
// per account, filled by the cloud stand-ins through addDevice.
package com.cloud.db.dao;

import android.content.Context;

import com.cloud.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDao {
    private static final Map<String, DeviceDao> daos = new HashMap<String, DeviceDao>();
    private final List<DeviceEntity> rows = new ArrayList<DeviceEntity>();
    private int nextId = 1;

    public static synchronized DeviceDao getInstance(Context context, String user) {
        DeviceDao dao = daos.get(user);
        if (dao == null) {
            dao = new DeviceDao();
            daos.put(user, dao);
        }
        return dao;
    }

    /** Stores the entity, giving it the next id when it has none. */
    public synchronized void addDevice(DeviceEntity entity) {
        if (entity.getId() == 0) {
            entity.setId(nextId);
        }
        nextId = Math.max(nextId, entity.getId() + 1);
        rows.add(entity);
    }

    public synchronized void updateDevice(DeviceEntity entity) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == entity.getId()) {
                rows.set(i, entity);
            }
        }
    }

    public synchronized void deleteById(int id) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getId() == id) rows.remove(i);
        }
    }

    public synchronized DeviceEntity getDeviceById(int id) {
        for (DeviceEntity e : rows) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public synchronized DeviceEntity getDeviceBySN(String sn) {
        for (DeviceEntity e : rows) {
            if (e.getSN() != null && e.getSN().equals(sn)) return e;
        }
        return null;
    }

    /** Every cached device. */
    public synchronized List<DeviceEntity> getDeviceList() {
        return new ArrayList<DeviceEntity>(rows);
    }

    public List<DeviceEntity> getALLDeviceList() {
        return getDeviceList();
    }

    public List<DeviceEntity> getAllDeviceListLikeName(String name) {
        return filter(-1, name);
    }

    /** Devices of the strategy that have a preview: cameras (0). */
    public List<DeviceEntity> getALLPreviewDeviceList() {
        return filter(0, null);
    }

    /** Devices except those of device type need. */
    public synchronized List<DeviceEntity> getAllDeviceListWithNeed(int need) {
        List<DeviceEntity> list = new ArrayList<DeviceEntity>();
        for (DeviceEntity e : rows) {
            if (e.getDeviceType() != need) list.add(e);
        }
        return list;
    }

    public List<DeviceEntity> getDoorDeviceList() {
        return filter(1, null);
    }

    public List<DeviceEntity> getDoorDeviceListLikeName(String name) {
        return filter(1, name);
    }

    public List<DeviceEntity> getDeviceListLikeName(String name) {
        return filter(0, name);
    }

    private synchronized List<DeviceEntity> filter(int strategy, String name) {
        List<DeviceEntity> list = new ArrayList<DeviceEntity>();
        for (DeviceEntity e : rows) {
            if ((strategy < 0 || e.getStrategy() == strategy) && (name == null
                    || (e.getDeviceName() != null && e.getDeviceName().toLowerCase().contains(name.toLowerCase())))) {
                list.add(e);
            }
        }
        return list;
    }
}
