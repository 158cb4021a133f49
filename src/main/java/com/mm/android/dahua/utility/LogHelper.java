/*
 * Static pass-throughs that hand tag, message and throwable unchanged to android.util.Log at
 * debug, info and error level.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

/** The app's log, with an optional exception. */
public class LogHelper {
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
