package com.mm.android.pad.jobs.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.CellPlayWindow;
import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.data.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The program from its main activity for the play and cloud storage jobs: menu rows, the pages'
 * views, the activities the pages start for a result and the result handed back.
 */
final class PlayScreen {
    final ActivityController<CCTVMainActivity> controller;
    final CCTVMainActivity activity;
    private final List<ActivityController<? extends Activity>> others = new ArrayList<>();

    private PlayScreen(ActivityController<CCTVMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * A new cloud server where ann@example.com, signed in, owns the device SN (its channels named
     * from name), synced into the cache as the program syncs it.
     */
    static CloudServer signedInCloud(String sn, String name, int channels) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = MainScreen.newCloud();
        if (sn != null) {
            server.addDevice("ann@example.com", sn, name, channels);
        }
        TestSession.signIn();
        TestSession.<Integer>await(cb -> new DeviceListTask(app, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        return server;
    }

    /** Saves a local device (strategy 0 recorder, 1 door) at the address of a simulated device. */
    static DeviceInfo saveDevice(String name, String ip, String password, int strategy, int channels) {
        if (channels <= 0) {
            throw new IllegalArgumentException("a device here has channels");
        }
        return MainScreen.saveDevice(new DeviceInfo(), name, ip, password, strategy, channels);
    }

    static PlayScreen start() {
        PlayScreen screen = new PlayScreen(MainScreen.startMain());
        idle();
        return screen;
    }

    void finish() {
        for (ActivityController<? extends Activity> c : others) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    /** Taps the row of the left menu with this title, as a finger does. */
    void tapMenuRow(int title) {
        MainScreen.touchMenuRow(activity, activity.getString(title));
        idleFor(300);
    }

    /** The page of the left pane. */
    Fragment left() {
        return MainScreen.left(activity);
    }

    /** The page of the right pane, where the device manager opens its pages. */
    Fragment right() {
        return MainScreen.right(activity);
    }

    /** The dialog a page shows last. */
    static DialogFragment lastDialog(Fragment page) {
        DialogFragment found = null;
        for (Fragment f : page.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                found = (DialogFragment) f;
            }
        }
        if (found == null) {
            throw new AssertionError("no dialog");
        }
        return found;
    }

    /**
     * Takes the intent with which an activity of the type was started last (by any page or
     * activity), with its request; earlier starts are dropped.
     */
    static ShadowActivity.IntentForResult take(Activity from, Class<? extends Activity> type) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult(); next != null;
             next = shadow.getNextStartedActivityForResult()) {
            if (type.getName().equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        while (shadow.getNextStartedActivity() != null) {
            // the same starts, in the other list
        }
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " started");
        }
        return found;
    }

    /** Starts the activity of the type with the intent the program started it with; it ends with the screen. */
    <A extends Activity> A startNext(Activity from, Class<A> type) {
        return launch(type, take(from, type).intent);
    }

    <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        others.add(c);
        idle();
        return c.get();
    }

    /**
     * Hands the result of a finished activity back to the activity that started it for a result,
     * for that request (a page of it gets it as the program routes it).
     */
    static void returnResult(Activity starter, ShadowActivity.IntentForResult request, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " gave no result");
        }
        shadowOf(starter).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button a play window shows (open, refresh or replay: only one shows at a time). */
    static void tapWindowButton(CellPlayWindow cell) {
        for (int i = 0; i < cell.getChildCount(); i++) {
            View child = cell.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE && child.hasOnClickListeners()) {
                child.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("the window shows no button");
    }

    /** Taps a row of a list as a user does (lists ignore taps closer than half a second). */
    static void tapRow(ListView list, int position) throws InterruptedException {
        Thread.sleep(550);
        idleFor(600);
        MainScreen.clickRow(list, position);
        idle();
    }

    /** Taps a view, after the page's guard against rapid taps has passed. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        idleFor(600);
        view.performClick();
        idle();
    }

    private static void idle() {
        MainScreen.idle();
    }

    private static void idleFor(long millis) {
        MainScreen.idleFor(millis);
    }
}
