/*
 * An action-only BaseEvent; its Bundle is null until setBundle.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class CalendarSyncEvent extends BaseEvent {
    public CalendarSyncEvent(String action) {
        super(action);
    }
}
