package com.mm.android.direct.cloud.util;

import android.util.Base64;

/** Texts that the cloud server sends Base64-encoded, such as an upgrade's description. */
public class DecodeUtils {
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text == null ? "" : text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
