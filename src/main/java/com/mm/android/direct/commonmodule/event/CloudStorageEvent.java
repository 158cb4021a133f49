/*
 * An event whose one constructor requires an action string and a Bundle, forwarded to BaseEvent.
 */
package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

public class CloudStorageEvent extends BaseEvent {
    public CloudStorageEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
