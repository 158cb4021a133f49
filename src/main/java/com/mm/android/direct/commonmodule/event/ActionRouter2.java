/*
 * A distinct type from ActionRouter with the same two constructors, forwarding the action and an
 * optional Bundle to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class ActionRouter2 extends BaseEvent {
    public ActionRouter2(String action) {
        super(action);
    }

    public ActionRouter2(String action, Bundle bundle) {
        super(action, bundle);
    }
}
