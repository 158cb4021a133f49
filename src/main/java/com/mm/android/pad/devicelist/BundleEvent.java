package com.mm.android.pad.devicelist;

import android.os.Bundle;

import com.mm.android.direct.commonmodule.event.ActionEvent;


public class BundleEvent extends ActionEvent {
    /** The action of a navigation request to the main activity; the page is under "seria_param". */
    public static final String eventKey = "device_main_navigate";

    private Bundle bundle;

    public BundleEvent(String action) {
        super(action);
    }

    public BundleEvent(String action, Bundle bundle) {
        super(action);
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
