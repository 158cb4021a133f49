package com.mm.logic.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The oldest stored password form: the UTF-8 bytes XORed with the key bytes (repeated), in
 * Base64. decode gives the plain text back.
 */
public class StringCodec {

    public static String decode(String key, String text) {
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= k[i % k.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
