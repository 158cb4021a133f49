package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.mm.android.mobilecommon.utils.StorageUtils;

/** Folders of the push pages. */
public class ActivityUtils {
    /** Where the pictures of push messages are kept, one sub-folder per push id. */
    public static String getPushImageDir(Context context) {
        return StorageUtils.getRootPath() + "/snapshot/push/";
    }
}
