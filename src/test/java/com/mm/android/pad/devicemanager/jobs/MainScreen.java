package com.mm.android.pad.devicemanager.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The program from its main activity, driven as a user does: menu rows, list rows, buttons. */
final class MainScreen {
    final ActivityController<CCTVMainActivity> controller;
    final CCTVMainActivity activity;

    private MainScreen(ActivityController<CCTVMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Fresh device and cloud stand-ins; the session keeps the pages of the build. */
    static void freshStandIns() {
        Application app = RuntimeEnvironment.getApplication();
        AppModuleProvider pages = AppSession.getFragmentProvider();
        TestSession.init(app);
        AppSession.init(app, pages);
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

    /** Saves a local device at the address of a simulated device, with channels named. */
    static DeviceInfo saveDevice(String name, String ip, String password, int strategy, int channels) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        int id = ChannelIdManager.getInstance().allocateId("devices");
        ChannelManager.getInstance().addChannel(id, channels, "Channel");
        return DeviceManager.getInstance().getDeviceById(id);
    }

    /** A session of the test's own on the simulated device, apart from the app's logins. */
    static long session(DeviceInfo device) {
        return INetSDK.LoginEx2(device.getIp(), Integer.parseInt(device.getPort()), device.getUsername(),
                device.getPassword(), 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
    }

    static MainScreen start() {
        MainScreen screen = new MainScreen(Robolectric.buildActivity(CCTVMainActivity.class).setup());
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
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.mainmenu_leftmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView rowTitle = (TextView) row.findViewById(R.id.menu_item_title);
            if (title.equals(rowTitle.getText().toString())) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The page of the left pane. */
    Fragment left() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
    }

    /** The page of the right pane, where the device manager opens its pages. */
    Fragment right() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_child_content);
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) throws InterruptedException {
        // lists and pages ignore taps closer than half a second
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps a view of a page. */
    static void tap(Fragment page, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.getView().findViewById(id).performClick();
        idle();
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        TestSession.until(done);
    }
}
