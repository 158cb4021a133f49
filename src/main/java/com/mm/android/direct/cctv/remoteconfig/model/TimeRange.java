package com.mm.android.direct.cctv.remoteconfig.model;

/** A period of one day, from start to end. */
public class TimeRange {
    public final TimeOfDay start;
    public final TimeOfDay end;

    public TimeRange(TimeOfDay start, TimeOfDay end) {
        this.start = start;
        this.end = end;
    }
}
