package com.mm.android.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.server.CloudServer;
import com.company.NetSDK.SimDevice;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.usermodule.callback.LoadCallback;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Sets AppSession up as the tablet build does, with a page provider that makes no pages. */
public final class TestSession {
    private TestSession() {
    }

    public static void init(Context context) {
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

    /** A new cloud server where ann@example.com has the password hash-1. */
    public static CloudServer newServer(Context context) {
        init(context);
        CloudServer server = CloudServer.reset();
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
