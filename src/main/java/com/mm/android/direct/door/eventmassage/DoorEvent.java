package com.mm.android.direct.door.eventmassage;

/**
 * A call or unlock event of a door station as DoorEventManager keeps it: one line
 * "device id::channel::event::time::event id::device name::read (1/0)::answered (1/0)".
 */
public class DoorEvent {
    public String id;
    public int deviceId;
    public int channel;
    /** "call" for a call, otherwise the event's name. */
    public String type;
    public String time;
    public String deviceName;
    public boolean read;
    public boolean answered;

    /** The event of a stored line; a short line (device, channel, event, time) is unread and named by itself. */
    public static DoorEvent parse(String line) {
        String[] f = line.split("::");
        DoorEvent e = new DoorEvent();
        e.deviceId = f.length > 0 && f[0].matches("-?\\d+") ? Integer.parseInt(f[0]) : -1;
        e.channel = f.length > 1 && f[1].matches("-?\\d+") ? Integer.parseInt(f[1]) : 0;
        e.type = f.length > 2 ? f[2] : "";
        e.time = f.length > 3 ? f[3] : "";
        e.id = f.length > 4 ? f[4] : line;
        e.deviceName = f.length > 5 ? f[5] : "";
        e.read = f.length > 6 && "1".equals(f[6]);
        e.answered = f.length > 7 && "1".equals(f[7]);
        return e;
    }

    /** The stored line of the event. */
    public String toLine() {
        return deviceId + "::" + channel + "::" + type + "::" + time + "::" + id + "::" + deviceName + "::"
                + (read ? "1" : "0") + "::" + (answered ? "1" : "0");
    }
}
