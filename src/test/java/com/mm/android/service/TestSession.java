package com.mm.android.service;

import android.content.Context;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.provider.app.AppModuleProvider;

import java.lang.reflect.Proxy;

/** Sets AppSession up as the tablet build does, with a page provider that makes no pages. */
public final class TestSession {
    private TestSession() {
    }

    public static void init(Context context) {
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
}
