package com.mm.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parts read from the alarm boxes while the app runs, per box serial and part serial. */
public class AlarmDataManager {
    private static AlarmDataManager instance;
    private final Map<String, Map<String, AlarmItem>> boxes = new LinkedHashMap<String, Map<String, AlarmItem>>();

    public static synchronized AlarmDataManager getInstance() {
        if (instance == null) {
            instance = new AlarmDataManager();
        }
        return instance;
    }

    /** Replaces the parts of every box that the list names by the list's parts. */
    public synchronized void saveAlarms(ArrayList<AlarmItem> items) {
        for (AlarmItem item : items) {
            boxes.remove(item.getDeviceSn());
        }
        addParts(items);
    }

    /** Adds the parts read from a box; a part already kept keeps the name and link given here. */
    public synchronized void addParts(ArrayList<AlarmItem> items) {
        for (AlarmItem item : items) {
            AlarmItem kept = getPartMap(item.getDeviceSn()).get(item.getSerialNumber());
            if (kept != null) {
                item.setName(kept.getName());
                item.setLinkChannelId(kept.getLinkChannelId());
            }
            updatePart(item);
        }
    }

    public synchronized void updatePart(AlarmItem item) {
        Map<String, AlarmItem> parts = boxes.get(item.getDeviceSn());
        if (parts == null) {
            parts = new LinkedHashMap<String, AlarmItem>();
            boxes.put(item.getDeviceSn(), parts);
        }
        parts.put(item.getSerialNumber(), item);
    }

    public synchronized void removePart(String partSn, String boxSn) {
        Map<String, AlarmItem> parts = boxes.get(boxSn);
        if (parts != null) {
            parts.remove(partSn);
        }
    }

    public synchronized void removeBySn(String boxSn) {
        boxes.remove(boxSn);
    }

    public synchronized Map<String, AlarmItem> getPartMap(String boxSn) {
        Map<String, AlarmItem> parts = boxes.get(boxSn);
        return parts == null ? new LinkedHashMap<String, AlarmItem>() : new LinkedHashMap<String, AlarmItem>(parts);
    }

    public synchronized List<AlarmItem> getParts(String boxSn) {
        return new ArrayList<AlarmItem>(getPartMap(boxSn).values());
    }

    public synchronized List<AlarmItem> getDeviceParts(int deviceId) {
        List<AlarmItem> list = new ArrayList<AlarmItem>();
        for (Map<String, AlarmItem> parts : boxes.values()) {
            for (AlarmItem item : parts.values()) {
                if (item.getDeviceId() == deviceId) list.add(item);
            }
        }
        return list;
    }

    /** The part of the box that reports on the alarm input channel, or null. */
    public synchronized AlarmItem getAlarmItem(String boxSn, int channel) {
        for (AlarmItem item : getPartMap(boxSn).values()) {
            if (item.getAlarmChannel() == channel) return item;
        }
        return null;
    }
}
