package com.mm.android.pad.jobs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.android.pad.personcenter.UniSettingFragment_pad;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.robolectric.Robolectric;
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
        Application app = RuntimeEnvironment.getApplication();
        AppModuleProvider pages = AppSession.getFragmentProvider();
        TestSession.init(app);
        AppSession.init(app, pages);
        return CloudServer.reset();
    }

    /** A new cloud server where ann@example.com is signed in; the session keeps the build's pages. */
    static CloudServer signedInCloud() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AppModuleProvider pages = AppSession.getFragmentProvider();
        CloudServer server = TestSession.newServer(app);
        AppSession.init(app, pages);
        TestSession.signIn();
        return server;
    }

    /** Starts the main activity in a region with the cloud and taps the head image. */
    static SettingsScreen openSettings() {
        RegionHelper.saveCountry(RuntimeEnvironment.getApplication(), "DE");
        SettingsScreen screen = new SettingsScreen(Robolectric.buildActivity(CCTVMainActivity.class).setup());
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
        return activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
    }

    /** The page of the right pane, where the settings open their pages. */
    Fragment right() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_child_content);
    }

    /** Taps a row of the settings page (left pane) and answers the page it opens on the right. */
    Fragment tapSettingsRow(int id) {
        tap(left(), id);
        return right();
    }

    /** Taps a view of a page. */
    static void tap(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        idle();
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
