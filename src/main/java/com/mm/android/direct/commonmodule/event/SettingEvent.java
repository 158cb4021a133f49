/*
 * An event of an action string, optionally with a Bundle, each constructor forwarding to BaseEvent
 * unchanged.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class SettingEvent extends BaseEvent {
    public SettingEvent(String action) {
        super(action);
    }

    public SettingEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
