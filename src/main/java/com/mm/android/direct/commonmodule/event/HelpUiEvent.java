/*
 * An event made from an action string only, given to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class HelpUiEvent extends BaseEvent {
    public HelpUiEvent(String action) {
        super(action);
    }
}
