/*
 * Helpers that open the pad login activity by its ARouter route and then act on its pages by view
 * id, plus a Pane that hosts the account pages in a bare activity as the main activity's right
 * pane would. openLogin, tap and openHub each end with settle, which advances Robolectric's main
 * looper so replies, fragment transactions and timers have run before the caller checks views;
 * type and text act at once and do not settle. Pane registers itself on the default EventBus when
 * built and must be closed to unregister, because that bus is shared by every test in the process.
 */
package com.mm.android.usermodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.account.AccountEvent;
import com.mm.android.pad.personcenter.UserAccountInfoFragment_pad;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the account pages as a user does: the login window through its route, typing, taps. */
public final class UserFlow {
    /**
     * Must match the path the login activity is registered under; openLogin asserts that the
     * intent it produces names that activity.
     */
    static final String ROUTE = "/UserModule/activity/UserLoginContainActivity_pad";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private UserFlow() {
    }

    /** The login window, started as the main activity starts it (ARouter route, greenChannel). */
    static UserLoginContainActivity_pad openLogin(boolean directGoLogin) {
        Application app = RuntimeEnvironment.getApplication();
        Postcard card = ARouter.getInstance().build(ROUTE);
        if (directGoLogin) {
            // The extra is put only when true, so in the default case the activity gets no
            // directGoLogin extra at all rather than false.
            card.withBoolean("directGoLogin", true);
        }
        // greenChannel skips ARouter's interceptors; under Robolectric navigation only records the
        // start intent and does not create the activity.
        card.greenChannel().navigation(app);
        // The recorded intent is reused so the activity is built with the extras the route put
        // into it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginContainActivity_pad.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so its first page
        // has been added.
        UserLoginContainActivity_pad activity = Robolectric.buildActivity(UserLoginContainActivity_pad.class, intent).setup().get();
        // The condition is always false, so settle runs all 100 rounds and drains delayed work of
        // up to 10 s of looper time.
        settle(() -> false);
        return activity;
    }

    /** Runs the main looper (server answers, transactions, timers) until done, 10 s of its time at most. */
    static void settle(BooleanSupplier done) {
        // At most 100 rounds of 100 ms looper time each, 10 s in all; done is checked before each
        // round, so a condition already true runs no round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A few real milliseconds let threads other than the test post their results to
                // the main looper before the next round.
                Thread.sleep(3);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever is due now, including work posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page in the container. */
    static Fragment page(FragmentActivity activity, int container) {
        // Returns null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    static Fragment loginPage(FragmentActivity activity) {
        // The login activity shows its current page in the userlogincontain_layout container.
        return page(activity, R.id.userlogincontain_layout);
    }

    /**
     * Sets the text directly, so no key events fire; the view with this id must be a TextView or a
     * subclass such as EditText, or the cast fails.
     */
    static void type(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment page, int id) {
        // performClick runs the click listener synchronously; the settle after it drains whatever
        // the listener posted.
        page.getView().findViewById(id).performClick();
        settle(() -> false);
    }

    static boolean shown(Fragment page, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The main activity's right pane: the account pages open there from the events the main
     * activity routes (ActionRouter2 "device_manager_3page_action" and AccountEvent
     * "account_3page_action"), as its onMessageEvent does.
     */
    public static final class Pane {
        /**
         * A plain FragmentActivity whose only content is the frame standing for the right pane.
         */
        final FragmentActivity activity;
        /**
         * Action of every event received, in order of arrival, including events that open no page.
         */
        final List<String> events = new ArrayList<>();

        Pane() {
            activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FrameLayout frame = new FrameLayout(activity);
            // The frame takes the main activity's right_child_content id so the pages are placed
            // where they expect.
            frame.setId(R.id.right_child_content);
            activity.setContentView(frame);
            // Registered only after the container exists, so an event delivered at once can
            // already place a page.
            EventBus.getDefault().register(this);
        }

        void close() {
            // Must be called when done; otherwise this pane keeps receiving events from the shared
            // default bus.
            EventBus.getDefault().unregister(this);
        }

        Fragment page() {
            return UserFlow.page(activity, R.id.right_child_content);
        }

        void show(Fragment fragment) {
            // Each page is pushed on the back stack; commitAllowingStateLoss does not throw if
            // state is already saved, and the transaction runs only when the main looper is idled.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.right_child_content, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        }

        void openHub() {
            show(new UserAccountInfoFragment_pad());
            settle(() -> false);
        }

        /**
         * MAIN mode delivers on the main thread; an event posted from another thread waits until
         * the looper runs.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(BaseEvent event) {
            events.add(event.getAction());
            Bundle bundle = event.getBundle();
            // Only an ActionRouter2 with this action opens a page by flag; an unknown flag opens
            // nothing, though its action is still recorded above.
            if (event instanceof ActionRouter2 && "device_manager_3page_action".equals(event.getAction())) {
                String flag = bundle.getString("device_manager_3page_flag_key");
                if ("person_center_account_update_pwd_flag".equals(flag)) {
                    show(new UpdatePasswordFragment_pad());
                } else if ("person_center_account_info_export_flag".equals(flag)) {
                    show(new AccountInfoExportFragment_pad());
                } else if ("person_center_account_cancel_flag".equals(flag)) {
                    // The cancel flag opens a dialog instead of a pane page, with the whole event
                    // bundle as its arguments and an empty tag.
                    AccountCancellationDialogFragment_pad dialog = new AccountCancellationDialogFragment_pad();
                    dialog.setArguments(bundle);
                    dialog.show(activity.getSupportFragmentManager(), "");
                }
            } else if (event instanceof AccountEvent && "account_3page_action".equals(event.getAction())) {
                // Only the step 1 flag gives step 1; any other value, or none, gives step 2, and
                // either page gets the full bundle as arguments.
                Fragment fragment = "account_user_change_step1_flag_key".equals(bundle.getString("account_3page_flag_key"))
                        ? new UserChangeStep1Fragment_pad() : new UserChangeStep2Fragment_pad();
                fragment.setArguments(bundle);
                show(fragment);
            }
        }
    }
}
