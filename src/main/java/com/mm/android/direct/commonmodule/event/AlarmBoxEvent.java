/*
 * An event carrying an action string, with or without a Bundle, both forwarded unchanged to
 * BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class AlarmBoxEvent extends BaseEvent {
    public AlarmBoxEvent(String action) {
        super(action);
    }

    public AlarmBoxEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
