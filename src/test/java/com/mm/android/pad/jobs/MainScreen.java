package com.mm.android.pad.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import com.mm.android.direct.commonmodule.c2dm.PushMessageService;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program from its main activity, driven as a user does: menu rows, list rows, buttons. Its
 * public static helpers are shared by the job tests of the other packages.
 */
public final class MainScreen {
    final ActivityController<CCTVMainActivity> controller;
    final CCTVMainActivity activity;

    private MainScreen(ActivityController<CCTVMainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Fresh device and cloud stand-ins; the session keeps the pages of the build. */
    public static void freshStandIns() {
        Application app = RuntimeEnvironment.getApplication();
        AppModuleProvider pages = AppSession.getFragmentProvider();
        TestSession.init(app);
        AppSession.init(app, pages);
    }

    /** A new cloud server where ann@example.com is signed in; the session keeps the build's pages. */
    public static CloudServer signedInCloud() throws InterruptedException {
        CloudServer server = newCloud();
        TestSession.signIn();
        return server;
    }

    /** A new cloud server (nobody signed in yet); the session keeps the build's pages. */
    public static CloudServer newCloud() {
        Application app = RuntimeEnvironment.getApplication();
        AppModuleProvider pages = AppSession.getFragmentProvider();
        CloudServer server = TestSession.newServer(app);
        AppSession.init(app, pages);
        return server;
    }

    /** Saves device (a DeviceInfo or one of its kinds) at the address of a simulated device. */
    public static <D extends DeviceInfo> D saveDevice(D device, String name, String ip, String password, int strategy,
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
        MainScreen screen = new MainScreen(startMain());
        idle();
        return screen;
    }

    /** Builds the main activity and takes it through its start (the caller lets the looper run). */
    public static ActivityController<CCTVMainActivity> startMain() {
        return Robolectric.buildActivity(CCTVMainActivity.class).setup();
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
        touchMenuRow(activity, activity.getString(title));
        idle();
        return left();
    }

    /**
     * A finger down and up on the row of the left menu with this title (the caller lets the looper
     * run); fails when no row has it.
     */
    public static void touchMenuRow(CCTVMainActivity activity, String title) {
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.mainmenu_leftmenu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.menu_item_title)).getText().toString())) {
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The page of the left pane. */
    Fragment left() {
        return left(activity);
    }

    /** The page of the right pane. */
    Fragment right() {
        return right(activity);
    }

    /** The page of the left pane of the main activity. */
    public static Fragment left(CCTVMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
    }

    /** The page of the right pane of the main activity. */
    public static Fragment right(CCTVMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_child_content);
    }

    /** Taps a row of a list as a user does. */
    static void tapRow(ListView list, int position) {
        pause();
        clickRow(list, position);
        idle();
    }

    /** Clicks the row of a list at the position (the caller lets the looper run). */
    public static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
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
        tap(view(page, id));
    }

    /** The view of a page with this id. */
    public static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** The text a view of a page shows. */
    public static String text(Fragment page, int id) {
        return text(view(page, id));
    }

    /** The text a view (a TextView) shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done, for 10 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        TestSession.until(done);
    }

    /**
     * Hands a push whose data carry this record ("msg") to the app's push receiver, as the push
     * service does, and waits until the receiver is done with it.
     */
    public static void push(String msg) throws InterruptedException {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtra("msg", msg);
        PushMessageService receiver = Robolectric.buildService(PushMessageService.class, message).create().startCommand(0, 1).get();
        until(() -> shadowOf(receiver).isStoppedBySelf());
    }

    /** The notifications the app shows. */
    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The intent that a tap on the app's latest notification starts. */
    public static Intent notificationIntent() {
        List<Notification> shown = notifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }
}
