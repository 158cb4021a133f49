/*
 * An action-only BaseEvent; post() sends it to the default EventBus.
 */
package com.mm.android.mobilecommon.eventbus.event.login;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class ReLoginEvent extends BaseEvent {
    public ReLoginEvent(String action) {
        super(action);
    }
}
