/*
 * Stores door station events as a string set in a private preferences file, with one line from
 * DoorEvent.toLine per event. Every change reads the whole set, builds a new set and writes it
 * back with apply. The instance methods are synchronized, so calls on the shared getInstance
 * object don't interleave their read-modify-write steps. Events are matched by the id parsed back
 * from each line, or in deleteByDeviceId by the line's device-id prefix.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The call and unlock events of the door stations, kept in the app's preferences, one line per
 * event that starts with the station's device id: "device id::channel::event::time".
 */
public class DoorEventManager {
    /**
     * The preferences file name and the single key that holds the event set.
     */
    private static final String FILE = "door_events", KEY = "events";
    private static DoorEventManager instance;

    /**
     * Lazily creates the shared instance; the class lock keeps two threads from creating two.
     */
    public static synchronized DoorEventManager getInstance() {
        if (instance == null) {
            instance = new DoorEventManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored events, newest first (by time, as "yyyy-MM-dd HH:mm:ss" text). */
    public synchronized java.util.List<DoorEvent> getDoorEvents(Context context) {
        java.util.List<DoorEvent> events = new java.util.ArrayList<DoorEvent>();
        // A missing key yields an empty set, so the result is an empty list.
        for (String line : prefs(context).getStringSet(KEY, new HashSet<String>())) {
            events.add(DoorEvent.parse(line));
        }
        java.util.Collections.sort(events, new java.util.Comparator<DoorEvent>() {
            @Override
            public int compare(DoorEvent a, DoorEvent b) {
                // Comparing b with a sorts descending; an empty time sorts last because "" is less
                // than any other text.
                return b.time.compareTo(a.time);
            }
        });
        return events;
    }

    /** Keeps a new event of a door station, unread and unanswered. */
    public synchronized void addEvent(Context context, int deviceId, int channel, String type, String time,
                                      String deviceName) {
        DoorEvent event = new DoorEvent();
        // A random UUID keeps each line distinct in the set and lets deleteEvent and markAsRead
        // find the event again.
        event.id = java.util.UUID.randomUUID().toString();
        event.deviceId = deviceId;
        event.channel = channel;
        event.type = type;
        event.time = time;
        event.deviceName = deviceName;
        // The set from getStringSet must not be modified, so it is copied before adding.
        Set<String> lines = new HashSet<String>(prefs(context).getStringSet(KEY, new HashSet<String>()));
        lines.add(event.toLine());
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs(context).edit().putStringSet(KEY, lines).apply();
    }

    public synchronized void deleteEvent(Context context, String id) {
        Set<String> kept = new HashSet<String>();
        for (String line : prefs(context).getStringSet(KEY, new HashSet<String>())) {
            // If no line has this id, every line is kept and the set is written back unchanged.
            if (!DoorEvent.parse(line).id.equals(id)) {
                kept.add(line);
            }
        }
        prefs(context).edit().putStringSet(KEY, kept).apply();
    }

    public synchronized void markAsRead(Context context, String id) {
        Set<String> lines = new HashSet<String>();
        for (String line : prefs(context).getStringSet(KEY, new HashSet<String>())) {
            DoorEvent event = DoorEvent.parse(line);
            // The matching line is re-encoded with read set to 1 and replaces the old line in the
            // new set.
            if (event.id.equals(id)) {
                event.read = true;
                line = event.toLine();
            }
            lines.add(line);
        }
        prefs(context).edit().putStringSet(KEY, lines).apply();
    }

    public synchronized void clearAll(Context context) {
        // After removal, reads fall back to the empty default set.
        prefs(context).edit().remove(KEY).apply();
    }

    /** Drops the events of the door station with this id. */
    public synchronized void deleteByDeviceId(Context context, int deviceId) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        Set<String> kept = new HashSet<String>();
        for (String event : preferences.getStringSet(KEY, new HashSet<String>())) {
            // The "::" suffix keeps device 1 from matching the lines of device 12, since "12::…"
            // does not start with "1::".
            if (!event.startsWith(deviceId + "::")) {
                kept.add(event);
            }
        }
        preferences.edit().putStringSet(KEY, kept).apply();
    }
}
