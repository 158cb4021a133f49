package com.mm.android.mobilecommon.utils;

import android.os.Environment;

/** The storage root under which the app keeps snapshots, videos and thumbnails. */
public class StorageUtils {
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
