// Stand-in for the media utility library's SnapshotHelper: tells the user a picture was taken (the
// library plays the shutter sound) and lets the media store know of it. Here it counts the
// notices, so a page's snapshot can be checked.
package com.dahua.mobile.utility.media;

import android.content.Context;

import com.mm.logic.RecordMode;

public class SnapshotHelper {
    private static int notices;
    private final boolean silent;
    private boolean released;

    public SnapshotHelper(Context context, boolean silent, RecordMode.CaptureType type) {
        this.silent = silent;
    }

    /** A picture (or with video true, a record) was saved. */
    public void notifyCapture(boolean video) {
        if (!released) {
            synchronized (SnapshotHelper.class) {
                notices++;
            }
        }
    }

    /** How many captures were notified since the process started. */
    public static synchronized int getNotices() {
        return notices;
    }

    public boolean isSilent() {
        return silent;
    }

    public void release() {
        released = true;
    }
}
