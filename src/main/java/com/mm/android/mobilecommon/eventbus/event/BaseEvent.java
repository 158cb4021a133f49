package com.mm.android.mobilecommon.eventbus.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * The base of every event on the EventBus: an action name that subscribers switch on, and an
 * optional Bundle of arguments.
 */
public class BaseEvent {
    private final String action;
    private Bundle bundle;

    public BaseEvent(String action) {
        this.action = action;
    }

    public BaseEvent(String action, Bundle bundle) {
        this.action = action;
        this.bundle = bundle;
    }

    public String getAction() {
        return action;
    }

    /** The action under the name some pages read it by. */
    public String getCode() {
        return action;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** Sets the arguments of an event made with its action only. */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Posts this event to the default EventBus. */
    public void post() {
        EventBus.getDefault().post(this);
    }
}
