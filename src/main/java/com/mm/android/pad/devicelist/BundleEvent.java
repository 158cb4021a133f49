package com.mm.android.pad.devicelist;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

public class BundleEvent extends BaseEvent {
    private Bundle bundle;

    public BundleEvent(String action) {
        super(action);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Posts this event to the default EventBus, so every subscriber registered there for this type
     * receives it.
     */
    public void post2(){
        EventBus.getDefault().post(this);
    }
}
