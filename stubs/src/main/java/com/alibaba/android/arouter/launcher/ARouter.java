// Stand-in for the routing library ARouter (com.alibaba.android.arouter.launcher.ARouter): the
// real one finds routes by scanning the app's dex files; this one resolves a route path to the
// activity that the app's manifest declares for it with
// <meta-data android:name="arouter.path" android:value="/Group/activity/Name" />.
package com.alibaba.android.arouter.launcher;

import com.alibaba.android.arouter.facade.Postcard;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();

    private ARouter() {
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }
}
