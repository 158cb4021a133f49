/*
 * Same shape as ActionEvent but a separate type: an action string, optionally a Bundle, given to
 * BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class ActionEvent2 extends BaseEvent {
    public ActionEvent2(String action) {
        super(action);
    }

    public ActionEvent2(String action, Bundle bundle) {
        super(action, bundle);
    }
}
