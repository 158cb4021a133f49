package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.view.View;

/** View state helpers of the pages. */
public class ClickUtils {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Enables the views and lets them take taps again (a page may have made them unclickable). */
    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
        }
    }

    public static void setClickable(boolean clickable, View... views) {
        for (View view : views) {
            view.setClickable(clickable);
        }
    }
}
