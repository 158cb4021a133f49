/*
 * Maps rows of the devices table to DeviceInfo objects and back. fromCursor picks the class from
 * the type column and falls back to defaults for columns that are missing or NULL. toValues does
 * the reverse and drops any key the table has no column for, so the same code reads and writes
 * across schema versions. Lookups go through query, which returns rows in id order, and through
 * first, which turns an empty result into null. Every access holds the lock of the object
 * ChannelIdManager.getInstance() returns, which the channel, favorite and message managers also
 * lock on.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The local devices, rows of the devices table. The type column holds the strategy: 0 CCTV
 * (DeviceInfo), 1 door (CameraDevice), 2 alarm box (AlarmBoxSource).
 */
public class DeviceManager {
    private static DeviceManager instance;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return ChannelIdManager.getInstance().getDatabase();
    }

    public void addDevice(DeviceInfo device) {
        synchronized (ChannelIdManager.getInstance()) {
            // toValues puts no id, so the database gives the new row its id. That id is not
            // returned here.
            db().insert("devices", null, toValues(device));
        }
    }

    /** Adds the device with one channel and 20 alarm outputs named from the given texts. */
    public void addDevice(DeviceInfo device, String channelName, String alarmOutName) {
        synchronized (ChannelIdManager.getInstance()) {
            addDevice(device);
            // The id comes from ChannelIdManager.allocateId. For -1 the device is left without
            // channels or alarm outputs. Holding the lock across the insert and this lookup keeps
            // other writers on the same lock from inserting a device in between.
            int id = ChannelIdManager.getInstance().allocateId("devices");
            if (id != -1) {
                // With a count of 1 the single channel is named channelName followed by " 01".
                ChannelManager.getInstance().addChannel(id, 1, channelName);
                AlarmOutConfigManager.getInstance().addAlarmOut(id, 20, alarmOutName);
            }
        }
    }

    public void updateDevice(DeviceInfo device) {
        synchronized (ChannelIdManager.getInstance()) {
            // The row is matched by getDeviceId, and every column toValues keeps is overwritten.
            // pushstate and cameratype change only when the device is a CameraDevice.
            db().update("devices", toValues(device), "id = ?", new String[]{String.valueOf(device.getDeviceId())});
        }
    }

    public void updatePassword(String password, int id) {
        synchronized (ChannelIdManager.getInstance()) {
            db().execSQL("UPDATE devices SET password = ? WHERE id = ?", new Object[]{password, id});
        }
    }

    public void setVtoType(int vtoFlag, int id) {
        synchronized (ChannelIdManager.getInstance()) {
            // fromCursor reads hasVTO back as true only when it equals 1.
            db().execSQL("UPDATE devices SET hasVTO = ? WHERE id = ?", new Object[]{vtoFlag, id});
        }
    }

    public void removeDevice(int id) {
        synchronized (ChannelIdManager.getInstance()) {
            // Only the devices row goes. Rows in other tables that carry this id as did are not
            // touched here.
            db().delete("devices", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    public DeviceInfo getDeviceById(int id) {
        return first(query("id = ?", String.valueOf(id)));
    }

    public DeviceInfo getDeviceByIp(String ip) {
        // When several rows share the address, the one with the lowest id is returned.
        return first(query("ip = ?", ip));
    }

    public DeviceInfo getDeviceBySerial(String serial) {
        return first(query("sn = ?", serial));
    }

    public DeviceInfo getDeviceByChannelId(int channelId) {
        // With no channel of that id the subquery yields NULL, and id = NULL matches nothing, so
        // the result is null.
        return first(query("id = (SELECT did FROM channels WHERE id = ?)", String.valueOf(channelId)));
    }

    /** The device at position index of the whole list in id order, or null. */
    public DeviceInfo getDeviceByIndex(int index) {
        // Every device is loaded on each call. Index 0 is the lowest id, and a negative or
        // too-large index gives null.
        List<DeviceInfo> all = query(null);
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    public int getDeviceCount() {
        // The count is found by mapping every row into a DeviceInfo.
        return query(null).size();
    }

    public List<DeviceInfo> getDevicesByType(int type) {
        return query("type = ?", String.valueOf(type));
    }

    /** Devices of the type whose name contains name, ignoring case. */
    public List<DeviceInfo> getDevicesByNameAndType(String name, int type) {
        // The pattern wraps name in %, so "cam" matches "Front Cam". SQLite LIKE folds case only
        // for ASCII letters, and a % or _ inside name acts as a wildcard.
        return query("type = ? AND name LIKE ?", String.valueOf(type), "%" + name + "%");
    }

    /** True when a device of the type already has this address and port. */
    public boolean isDeviceExists(String ip, String port, int type) {
        return !query("ip = ? AND port = ? AND type = ?", ip, port, String.valueOf(type)).isEmpty();
    }

    public boolean isNameExists(String name, int type) {
        return !query("name = ? AND type = ?", name, String.valueOf(type)).isEmpty();
    }

    /** A device shared to this account carries no right to change its configuration. */
    public boolean hasNoConfigPermission(DeviceInfo device) {
        // A device with no entity counts as having config permission.
        return device.getEntity() != null && device.getEntity().getIsShared() == 1;
    }

    private static DeviceInfo first(List<DeviceInfo> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private List<DeviceInfo> query(String where, String... args) {
        synchronized (ChannelIdManager.getInstance()) {
            List<DeviceInfo> list = new ArrayList<DeviceInfo>();
            Cursor c = db().query("devices", null, where, args, null, null, "id");
            try {
                while (c.moveToNext()) {
                    list.add(fromCursor(c));
                }
            } finally {
                c.close();
            }
            return list;
        }
    }

    private static DeviceInfo fromCursor(Cursor c) {
        // A missing or NULL type reads as 0 and gives a plain DeviceInfo. So does any value other
        // than 1 or 2. setStrategy keeps the raw value, so toValues writes it back unchanged.
        int type = getInt(c, "type", 0);
        DeviceInfo d;
        if (type == 2) {
            d = new AlarmBoxSource();
        } else if (type == 1) {
            CameraDevice camera = new CameraDevice();
            camera.setPushState(getInt(c, "pushstate", 0));
            camera.setCameraType(getInt(c, "cameratype", 0));
            d = camera;
        } else {
            d = new DeviceInfo();
        }
        d.setStrategy(type);
        d.setDeviceId(getInt(c, "id", 0));
        d.setDeviceName(getString(c, "name"));
        d.setIp(getString(c, "ip"));
        d.setPort(getString(c, "port"));
        d.setUsername(getString(c, "username"));
        d.setPassword(getString(c, "password"));
        d.setChannelNo(getInt(c, "channelcount", 0));
        d.setSerialNumber(getString(c, "sn"));
        d.setUuid(getString(c, "uuid"));
        d.setMultiPlay(getInt(c, "multiplay", 0) == 1);
        d.setPreviewType(getInt(c, "previewType", 1));
        d.setPlaybackType(getInt(c, "playbackType", 2));
        d.setDeviceType(getInt(c, "devicetype", 3));
        d.setSupportPreview(getInt(c, "isSupportPreview", 0) == 1);
        d.setHasVTO(getInt(c, "hasVTO", 0) == 1);
        d.setAlarmEnabled(getInt(c, "isAlarm", 0) == 1);
        d.setCloudLocal(getInt(c, "isCloudLocal", 0) == 1);
        return d;
    }

    /** Columns added by a later upgrade step may not exist yet while an older database upgrades. */
    private static int getInt(Cursor c, String column, int missing) {
        int i = c.getColumnIndex(column);
        // isNull makes a NULL cell read as the given default; previewType, for example, falls back
        // to 1.
        return i < 0 || c.isNull(i) ? missing : c.getInt(i);
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column reads as null.
        return i < 0 ? null : c.getString(i);
    }

    /**
     * This method takes no lock itself; its callers, addDevice and updateDevice, already hold it.
     */
    private ContentValues toValues(DeviceInfo d) {
        ContentValues v = new ContentValues();
        v.put("name", d.getDeviceName());
        v.put("ip", d.getIp());
        v.put("port", d.getPort());
        v.put("username", d.getUsername());
        v.put("password", d.getPassword());
        v.put("channelcount", d.getChannelNo());
        v.put("sn", d.getSerialNumber());
        v.put("uuid", d.getUuid());
        v.put("multiplay", d.isMultiPlay() ? 1 : 0);
        // Only a CameraDevice puts pushstate and cameratype, so saving any other class leaves
        // those columns as they were.
        if (d instanceof CameraDevice) {
            v.put("pushstate", ((CameraDevice) d).getPushState());
            v.put("cameratype", ((CameraDevice) d).getCameraType());
        }
        v.put("previewType", d.getPreviewType());
        v.put("playbackType", d.getPlaybackType());
        v.put("devicetype", d.getDeviceType());
        v.put("isSupportPreview", d.isSupportPreview() ? 1 : 0);
        v.put("hasVTO", d.hasVTO() ? 1 : 0);
        v.put("type", d.getStrategy());
        v.put("isAlarm", d.isAlarmEnabled() ? 1 : 0);
        v.put("isCloudLocal", d.isCloudLocal() ? 1 : 0);
        Set<String> columns = new HashSet<String>();
        Cursor c = db().rawQuery("PRAGMA table_info(devices)", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        // Looping over a copy of the key set lets keys be removed from v during the loop. Dropping
        // the keys the table lacks keeps insert and update from failing on a schema without a
        // column such as isCloudLocal.
        for (String key : new ArrayList<String>(v.keySet())) {
            if (!columns.contains(key)) {
                v.remove(key);
            }
        }
        return v;
    }
}
