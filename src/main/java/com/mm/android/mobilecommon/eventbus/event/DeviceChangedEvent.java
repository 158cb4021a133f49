/*
 * A BaseEvent subtype made with an action only, no Bundle.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class DeviceChangedEvent extends BaseEvent {
    public DeviceChangedEvent(String action) {
        super(action);
    }
}
