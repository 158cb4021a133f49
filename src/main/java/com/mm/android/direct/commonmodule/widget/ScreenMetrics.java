package com.mm.android.direct.commonmodule.widget;

import android.content.Context;

/** The screen's density scale, read once from a context. */
public final class ScreenMetrics {
    public static float scale = 1f;

    private ScreenMetrics() {
    }

    public static void init(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
    }
}
