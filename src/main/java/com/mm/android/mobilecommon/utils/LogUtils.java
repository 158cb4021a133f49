package com.mm.android.mobilecommon.utils;

import android.util.Log;

/** Debug and warning logs of the common pages. */
public class LogUtils {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
