package com.mm.android.pad.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.cloud.server.CloudServer;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.indonesiaacepadLite.R;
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

    /** Saves device (a DeviceInfo or one of its kinds) at the address of a simulated device. */
    static <D extends DeviceInfo> D saveDevice(D device, String name, String ip, String password, int strategy,
                                               int channels) {
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        int id = ChannelIdManager.getInstance().allocateId("devices");
        if (channels > 0) {
            ChannelManager.getInstance().addChannel(id, channels, "Channel");
        }
        @SuppressWarnings("unchecked") D saved = (D) DeviceManager.getInstance().getDeviceById(id);
        return saved;
    }

    /**
     * A session of the test's own on a simulated device, to read what the device keeps. Not the
     * app's login of the device: the app's tasks release that one when they end, which may fall
     * between a login of the test and its read. Logged out by the caller.
     */
    static long deviceSession(String ip, String password) {
        long handle = INetSDK.LoginEx2(ip, 37777, "admin", password, 0, null, null, null);
        if (handle == 0) {
            throw new AssertionError("no session on " + ip + ": " + INetSDK.GetLastError());
        }
        return handle;
    }

    static MainScreen start() {
        MainScreen screen = new MainScreen(Robolectric.buildActivity(CCTVMainActivity.class).setup());
        idle();
        return screen;
    }

    /** Ends the activity, so that it leaves the event bus. */
    void finish() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    /** Taps the row of the left menu with this title and answers the page of the left pane. */
    Fragment tapMenuRow(int title) {
        String text = activity.getString(title);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.mainmenu_leftmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.menu_item_title)).getText().toString())) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return left();
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** The page of the left pane. */
    Fragment left() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
    }

    /** The page of the right pane. */
    Fragment right() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_child_content);
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) {
        pause();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Long-presses a row of a list. */
    static void pressRow(ListView list, int position) {
        pause();
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps a view. */
    static void tap(View view) {
        pause();
        view.performClick();
        idle();
    }

    /** Taps a view of a page. */
    static void tap(Fragment page, int id) {
        tap(page.getView().findViewById(id));
    }

    /** Lists and pages ignore a tap within half a second (of the wall clock) of the one before. */
    static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The play window (the grid of video windows) of a play page's view. */
    static PlayWindow playWindow(View view) {
        if (view instanceof PlayWindow) {
            return (PlayWindow) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayWindow found = playWindow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        TestSession.until(done);
    }
}
