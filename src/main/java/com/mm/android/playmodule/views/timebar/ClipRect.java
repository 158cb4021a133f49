package com.mm.android.playmodule.views.timebar;

/** A span drawn filled on a time bar (recorded time, or time played), in the bar's units. */
public class ClipRect {
    private final long start;
    private final long end;

    public ClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
