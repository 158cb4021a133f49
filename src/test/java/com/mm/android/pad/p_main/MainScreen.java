package com.mm.android.pad.p_main;


import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The main activity as a user meets it: started, its menu rows tapped, the page it shows; what it
 * shares with the job tests is in {@link com.mm.android.pad.jobs.MainScreen}.
 */
final class MainScreen {
    private static final List<ActivityController<CCTVMainActivity>> started = new ArrayList<>();

    private MainScreen() {
    }

    static CCTVMainActivity start() {
        return start(null);
    }

    /** Starts the main activity (with the intent, when given) and lets its start settle. */
    static CCTVMainActivity start(Intent intent) {
        ActivityController<CCTVMainActivity> controller = intent == null
                ? Robolectric.buildActivity(CCTVMainActivity.class)
                : Robolectric.buildActivity(CCTVMainActivity.class, intent);
        started.add(controller);
        controller.setup();
        idle(300);
        return controller.get();
    }

    /** Delivers an intent to the running main activity (it is singleTask). */
    static void newIntent(CCTVMainActivity activity, Intent intent) {
        for (ActivityController<CCTVMainActivity> c : started) {
            if (c.get() == activity) {
                c.newIntent(intent);
            }
        }
        idle(300);
    }

    /** Ends every activity the test started, so none stays on the event bus. */
    static void closeAll() {
        for (ActivityController<CCTVMainActivity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
    }

    static void idle(long millis) {
        com.mm.android.pad.jobs.MainScreen.idleFor(millis);
    }

    static RecyclerView menu(CCTVMainActivity activity) {
        return activity.findViewById(R.id.mainmenu_leftmenu);
    }

    static View row(CCTVMainActivity activity, int position) {
        return menu(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles of the menu rows, top to bottom. */
    static List<String> titles(CCTVMainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(activity).getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.menu_item_title)).getText().toString());
        }
        return titles;
    }

    /** A finger down and up on the row. */
    static void tapRow(CCTVMainActivity activity, int position) {
        View row = row(activity, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(menu(activity), t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(menu(activity), t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(300);
    }

    /** Long-presses the row at from, drags it down onto the row at to, and lets it go. */
    static void dragRow(CCTVMainActivity activity, int from, int to) {
        RecyclerView menu = menu(activity);
        View row = row(activity, from);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // a little past the target row's middle, as a finger goes
        float target = y + (to - from) * row.getHeight() + row.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        touch(menu, down, down, MotionEvent.ACTION_DOWN, x, y);
        idle(800);
        for (float at = y; at < target; at = Math.min(target, at + row.getHeight() / 4f)) {
            touch(menu, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, Math.min(target, at + row.getHeight() / 4f));
            idle(50);
        }
        touch(menu, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target);
        idle(1000);
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    static Fragment leftPage(CCTVMainActivity activity) {
        return com.mm.android.pad.jobs.MainScreen.left(activity);
    }

    /**
     * Runs the action and stops the System.exit it calls (the test JVM goes on); returns the exit
     * status asked for, -1 when it asked for none.
     */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable action) {
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (status[0] < 0) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** A new account on the cloud server (a name no other test uses), signed in on this install. */
    static String signInNewAccount(CloudServer server) throws InterruptedException {
        String name = "user" + System.nanoTime() + "@example.com";
        server.addAccount(name, "hash-1");
        signIn(name);
        return name;
    }

    /** Signs the account in as the login page does; its token is then stored. */
    static void signIn(String name) throws InterruptedException {
        Message m = TestSession.awaitMessage(cb -> AppSession.getAccountService().login(name, "hash-1", cb));
        if (m.what != 1) {
            throw new AssertionError("sign-in refused: " + m.obj);
        }
    }
}
