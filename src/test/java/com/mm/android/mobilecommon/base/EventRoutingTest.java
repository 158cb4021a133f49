/*
 * Checks how events reach a BaseFragment. RecordingFragment overrides onMessageEvent to keep every
 * event it gets. The first test posts a BundleEvent to a live page and checks that it arrives
 * once, as an ActionEvent with the same action and bundle, and that nothing more arrives after the
 * activity is destroyed. The second test checks only the type relations among the event and router
 * classes.
 */
package com.mm.android.mobilecommon.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionRouter;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.event.CommonEvent;
import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicelist.BundleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventRoutingTest {
    public static class RecordingFragment extends BaseFragment {
        /**
         * Events in the order they arrived; the tests read its size and first entry.
         */
        final List<BaseEvent> events = new ArrayList<>();

        /**
         * Records instead of handling, so the test sees exactly what the base class delivered.
         */
        @Override
        public void onMessageEvent(BaseEvent event) {
            events.add(event);
        }
    }

    @Test
    public void pagePostsReachALivePageWithTheirActionAndBundle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordingFragment page = new RecordingFragment();
        // Added by tag with no container, since only the event delivery matters, not a view;
        // commitNow makes it live before the post.
        controller.get().getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        Bundle bundle = new Bundle();
        bundle.putString("fragment_flag", "motion");
        new BundleEvent("device_manager_3page_action", bundle).post();

        assertEquals(1, page.events.size());
        BaseEvent received = page.events.get(0);
        assertTrue(received instanceof ActionEvent);
        assertEquals("device_manager_3page_action", received.getAction());
        // assertSame: the page gets the very Bundle object that was posted.
        assertSame(bundle, ((ActionEvent) received).getBundle());

        // Takes the activity through pause, stop and destroy; the SettingEvent posted afterwards
        // must not be recorded, so the count stays at 1.
        controller.pause().stop().destroy();
        new SettingEvent("display_local_config").post();
        assertEquals(1, page.events.size());
    }

    /** The main activity tests ActionEvent before ActionRouter2 and ActionRouter. */
    @Test
    public void pageRequestsReachTheActionEventBranchButRoutersKeepTheirOwn() {
        // Both page requests count as ActionEvents and therefore reach that branch.
        assertTrue(new CommonEvent("device_manager_3page_action", new Bundle()) instanceof ActionEvent);
        assertTrue(new BundleEvent("device_manager_3page_action", new Bundle()) instanceof ActionEvent);
        // Neither router class extends ActionEvent, so a check for ActionEvent made first never
        // catches router events.
        assertFalse(ActionEvent.class.isAssignableFrom(ActionRouter2.class));
        assertFalse(ActionEvent.class.isAssignableFrom(ActionRouter.class));
    }
}
