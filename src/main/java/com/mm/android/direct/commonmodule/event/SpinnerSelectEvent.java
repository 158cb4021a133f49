/*
 * An event taking an action string and a Bundle, which it forwards to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class SpinnerSelectEvent extends BaseEvent {
    public SpinnerSelectEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
