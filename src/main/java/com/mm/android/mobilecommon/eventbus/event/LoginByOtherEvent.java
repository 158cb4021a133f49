/*
 * Wraps an action name as a BaseEvent with no arguments Bundle.
 */
package com.mm.android.mobilecommon.eventbus.event;

public class LoginByOtherEvent extends BaseEvent {
    public LoginByOtherEvent(String action) {
        super(action);
    }
}
