package com.mm.android.pad.devicemanager.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.cloud.server.CloudServer;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.data.DeviceInfo;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The program from its main activity for the device manager jobs; what it shares with the other
 * job tests is in {@link com.mm.android.pad.jobs.MainScreen}.
 */
final class MainScreen {
    final ActivityController<CCTVMainActivity> controller;
    final CCTVMainActivity activity;

    private MainScreen(ActivityController<CCTVMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Fresh device and cloud stand-ins; the session keeps the pages of the build. */
    static void freshStandIns() {
        com.mm.android.pad.jobs.MainScreen.freshStandIns();
    }

    /** A new cloud server where ann@example.com is signed in; the session keeps the build's pages. */
    static CloudServer signedInCloud() throws InterruptedException {
        return com.mm.android.pad.jobs.MainScreen.signedInCloud();
    }

    /** Saves a local device at the address of a simulated device, with channels named. */
    static DeviceInfo saveDevice(String name, String ip, String password, int strategy, int channels) {
        if (channels <= 0) {
            throw new IllegalArgumentException("a device here has channels");
        }
        return com.mm.android.pad.jobs.MainScreen.saveDevice(new DeviceInfo(), name, ip, password, strategy, channels);
    }

    /** A session of the test's own on the simulated device, apart from the app's logins. */
    static long session(DeviceInfo device) {
        return INetSDK.LoginEx2(device.getIp(), Integer.parseInt(device.getPort()), device.getUsername(),
                device.getPassword(), 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
    }

    static MainScreen start() {
        MainScreen screen = new MainScreen(com.mm.android.pad.jobs.MainScreen.startMain());
        idle();
        return screen;
    }

    void finish() {
        controller.pause().stop().destroy();
        idle();
    }

    /** Taps the device manager row of the left menu and answers the page it opens. */
    DeviceManagerFragment_pad openDeviceManager() {
        tapMenuRow(activity.getString(R.string.menu_title_device_manager));
        return (DeviceManagerFragment_pad) left();
    }

    void tapMenuRow(String title) {
        com.mm.android.pad.jobs.MainScreen.touchMenuRow(activity, title);
        idle();
    }

    /** The page of the left pane. */
    Fragment left() {
        return com.mm.android.pad.jobs.MainScreen.left(activity);
    }

    /** The page of the right pane, where the device manager opens its pages. */
    Fragment right() {
        return com.mm.android.pad.jobs.MainScreen.right(activity);
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) throws InterruptedException {
        // lists and pages ignore taps closer than half a second
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        com.mm.android.pad.jobs.MainScreen.clickRow(list, position);
        idle();
    }

    /** Taps a view of a page. */
    static void tap(Fragment page, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        com.mm.android.pad.jobs.MainScreen.view(page, id).performClick();
        idle();
    }

    static String text(Fragment page, int id) {
        return com.mm.android.pad.jobs.MainScreen.text(page, id);
    }

    static void idle() {
        com.mm.android.pad.jobs.MainScreen.idle();
    }

    /** Runs the main looper until done, for 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        com.mm.android.pad.jobs.MainScreen.until(done);
    }
}
