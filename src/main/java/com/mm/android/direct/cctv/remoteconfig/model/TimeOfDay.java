package com.mm.android.direct.cctv.remoteconfig.model;

/** A time of day as hour, minute and second; an end of day may be given as 24:00:00. */
public class TimeOfDay {
    public final int hour;
    public final int minute;
    public final int second;

    public TimeOfDay(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /** Seconds since midnight: 08:30:15 gives 30615, 24:00:00 gives 86400. */
    public int toSeconds() {
        return hour * 3600 + minute * 60 + second;
    }
}
