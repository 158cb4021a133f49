/*
 * An event of an action string and an optional Bundle, each constructor passing them straight to
 * BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class ActionRouter extends BaseEvent {
    public ActionRouter(String action) {
        super(action);
    }

    public ActionRouter(String action, Bundle bundle) {
        super(action, bundle);
    }
}
