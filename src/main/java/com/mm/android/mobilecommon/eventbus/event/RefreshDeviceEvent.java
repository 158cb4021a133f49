/*
 * An argument-less BaseEvent, told apart from others by class and action.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class RefreshDeviceEvent extends BaseEvent {
    public RefreshDeviceEvent(String action) {
        super(action);
    }
}
