// Stand-in for the routing library ARouter under the shrunk name some pages call it by
// (com.alibaba.android.arouter.e.a_2): a() is ARouter.getInstance(), whose a(path) builds the
// route's Postcard (k() skips interceptors, a(context) starts the route's activity).
package com.alibaba.android.arouter.e;

import com.alibaba.android.arouter.launcher.ARouter;

public final class a_2 {
    private a_2() {
    }

    public static ARouter a() {
        return ARouter.getInstance();
    }
}
