package com.mm.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.server.CloudServer;
import com.company.NetSDK.SimDevice;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodule.helper.MessageDataManager;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.usermodule.callback.LoadCallback;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Sets AppSession up as the tablet build does, with a page provider that makes no pages. */
public final class TestSession {
    private TestSession() {
    }

    public static void init(Context context) {
        dropStaleMainThreadEvents();
        LoginSAASModule.instance().delAllDevices();
        SimDevice.reset();
        AppModuleProvider provider = (AppModuleProvider) Proxy.newProxyInstance(AppModuleProvider.class.getClassLoader(),
                new Class[]{AppModuleProvider.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isPad":
                            return true;
                        case "getMenuListResId":
                            return R.raw.menu_listitems_pad;
                        default:
                            return null;
                    }
                });
        AppSession.init(context, provider);
    }

    /**
     * EventBus.getDefault() outlives a test, the main looper's queue does not: when a worker of an
     * earlier test posted an event for a main-thread subscriber just before that test ended, the
     * bus's main-thread poster keeps the event and its "message sent" flag while the host clears
     * the message, so it never delivers to the main thread again. Drops that state.
     */
    private static void dropStaleMainThreadEvents() {
        try {
            Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            Object poster = posterField.get(EventBus.getDefault());
            if (!(poster instanceof Handler)) {
                return;
            }
            synchronized (poster) {
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                // its delivery message (what 0) is queued while it works
                if (!active.getBoolean(poster) || ((Handler) poster).hasMessages(0)) {
                    return;
                }
                Field queueField = poster.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(poster);
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                    // drops the events whose delivery the host discarded
                }
                active.setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new cloud server where ann@example.com has the password hash-1. */
    public static CloudServer newServer(Context context) {
        init(context);
        CloudServer server = CloudServer.reset();
        // The new server numbers its alarm messages from 1 again; the app's message caches (kept
        // while the app runs, by message id) would keep an earlier server's message of the same id.
        MessageDataManager.getInstance().resetCache();
        AppSession.getMessageController().clearCache();
        server.addAccount("ann@example.com", "hash-1");
        return server;
    }

    /** Signs ann@example.com in, as the login page does. */
    public static void signIn() throws InterruptedException {
        AccountService account = AppSession.getAccountService();
        account.logout();
        awaitMessage(cb -> account.login("ann@example.com", "hash-1", cb));
    }

    /** Runs the main looper until done, for 10 s at most. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The value that a call hands to its callback. */
    public static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        final Object[] out = new Object[1];
        call.accept(v -> out[0] = v);
        until(() -> out[0] != null);
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    /** The message that a call hands to its LoadCallback. */
    public static Message awaitMessage(Consumer<LoadCallback> call) throws InterruptedException {
        final Message[] out = new Message[1];
        call.accept(new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                out[0] = msg;
            }
        });
        until(() -> out[0] != null);
        return out[0];
    }
}
