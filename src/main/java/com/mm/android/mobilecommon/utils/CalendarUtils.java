package com.mm.android.mobilecommon.utils;

import com.mm.android.mobilecommon.eventbus.event.CalendarSyncEvent;

import java.util.Calendar;

/** Tells the record calendars that the records of a day changed. */
public class CalendarUtils {
    public static final String ACTION_RECORDS_DELETED = "calendar_records_deleted";

    public static void notifyRecordsDeleted(Calendar day) {
        new CalendarSyncEvent(ACTION_RECORDS_DELETED).post();
    }
}
