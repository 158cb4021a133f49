package com.mm.android.pad.jobs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.android.pad.personcenter.UniSettingFragment_pad;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main activity with its settings page opened from the head image, driven as a user does. */
final class SettingsScreen {
    final ActivityController<CCTVMainActivity> controller;
    final CCTVMainActivity activity;

    private SettingsScreen(ActivityController<CCTVMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Fresh device and cloud stand-ins (a new cloud server); the session keeps the build's pages. */
    static CloudServer freshStandIns() {
        MainScreen.freshStandIns();
        return CloudServer.reset();
    }

    /** Starts the main activity in a region with the cloud and taps the head image. */
    static SettingsScreen openSettings() {
        RegionHelper.saveCountry(RuntimeEnvironment.getApplication(), "DE");
        SettingsScreen screen = new SettingsScreen(MainScreen.startMain());
        idle();
        screen.activity.findViewById(R.id.head_img).performClick();
        idle();
        if (!(screen.left() instanceof UniSettingFragment_pad)) {
            throw new AssertionError("the head image opened " + screen.left());
        }
        return screen;
    }

    void finish() {
        controller.pause().stop().destroy();
        idle();
    }

    /** The page of the left pane. */
    Fragment left() {
        return MainScreen.left(activity);
    }

    /** The page of the right pane, where the settings open their pages. */
    Fragment right() {
        return MainScreen.right(activity);
    }

    /** Taps a row of the settings page (left pane) and answers the page it opens on the right. */
    Fragment tapSettingsRow(int id) {
        tap(left(), id);
        return right();
    }

    /** Taps a view of a page. */
    static void tap(Fragment page, int id) {
        MainScreen.view(page, id).performClick();
        idle();
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) {
        MainScreen.clickRow(list, position);
        idle();
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) MainScreen.view(page, id)).setText(text);
    }

    static String text(android.app.Activity page, int id) {
        return MainScreen.text(page.findViewById(id));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
