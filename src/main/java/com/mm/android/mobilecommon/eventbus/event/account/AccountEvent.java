/*
 * A BaseEvent whose action and arguments Bundle are both given at construction.
 */
package com.mm.android.mobilecommon.eventbus.event.account;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class AccountEvent extends BaseEvent {
    public AccountEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
