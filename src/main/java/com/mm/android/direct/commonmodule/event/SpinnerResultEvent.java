/*
 * An event built from an action string and a Bundle, both passed to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class SpinnerResultEvent extends BaseEvent {
    public SpinnerResultEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
