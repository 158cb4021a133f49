package com.mm.logic.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Text as it travels in a request field that takes no free text: its UTF-8 bytes in Base64 (no line breaks). */
public class TextCodec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
