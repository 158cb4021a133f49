/*
 * An event built from an action string alone, passed to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class AboutEvent extends BaseEvent {
    public AboutEvent(String action) {
        super(action);
    }
}
