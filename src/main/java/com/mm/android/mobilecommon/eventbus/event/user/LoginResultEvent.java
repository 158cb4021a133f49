/*
 * A BaseEvent made from an action; arguments can be attached later via setBundle.
 */
package com.mm.android.mobilecommon.eventbus.event.user;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class LoginResultEvent extends BaseEvent {
    public LoginResultEvent(String action) {
        super(action);
    }
}
