package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

/** A page result or request; as an ActionEvent it also reaches the main activity's routing. */
public class CommonEvent extends ActionEvent {
    public CommonEvent(String action, Bundle bundle) {
        super(action, bundle);
    }
}
