package com.android.dahua.dhplaycomponent.windowcomponent.utils;

/** A play time in seconds, shown as text. */
public class Time {
    private final long seconds;

    public Time(long seconds) {
        this.seconds = seconds;
    }

    /** "mm:ss" under an hour, else "h:mm:ss"; for example 75 gives "01:15" and 3725 "1:02:05". */
    public String toShortString() {
        long s = Math.max(0, seconds);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        if (h > 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, sec);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", m, sec);
    }
}
