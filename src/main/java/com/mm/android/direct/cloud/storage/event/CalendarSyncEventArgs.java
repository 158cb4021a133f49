package com.mm.android.direct.cloud.storage.event;

import java.util.Calendar;

/** A date picked in one record view, for the other record views to follow; sourceId names the view. */
public class CalendarSyncEventArgs {
    private final int sourceId;
    private final Calendar calendar;

    public CalendarSyncEventArgs(int sourceId, Calendar calendar) {
        this.sourceId = sourceId;
        this.calendar = calendar;
    }

    public int getSourceId() {
        return sourceId;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
