/*
 * Hosts one fragment at a time in a plain FragmentActivity and records every BaseEvent posted on
 * the default EventBus while the host is registered. Tests drive a page and then ask which events
 * it sent. The constructor registers the host; close must be called to unregister it, or the host
 * keeps collecting events after its test ends.
 */
package com.mm.android.pad.personcenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shows a settings page in a plain activity, as the main activity's panes do, and keeps the events the page posts. */
public final class PadPageHost {
    final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    final List<BaseEvent> events = new ArrayList<>();

    PadPageHost() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    void close() {
        EventBus.getDefault().unregister(this);
    }

    <F extends Fragment> F show(F page, Bundle arguments) {
        if (arguments != null) {
            page.setArguments(arguments);
        }
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).addToBackStack(null).commit();
        idle();
        return page;
    }

    /** The last event posted with that action. */
    BaseEvent last(String action) {
        // Scans from the newest event back, so a repeated action returns its latest event; returns
        // null when nothing matches.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (action.equals(events.get(i).getAction())) {
                return events.get(i);
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
