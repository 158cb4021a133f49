/*
 * An event built from an action string, optionally with a Bundle, both handed to BaseEvent;
 * CommonEvent extends it.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class ActionEvent extends BaseEvent {
    public ActionEvent(String action) {
        super(action);
    }

    public ActionEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
