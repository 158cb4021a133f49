/*
 * A BaseEvent subtype built from an action alone, Bundle left null.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class RemoveCacheEvent extends BaseEvent {
    public RemoveCacheEvent(String action) {
        super(action);
    }
}
