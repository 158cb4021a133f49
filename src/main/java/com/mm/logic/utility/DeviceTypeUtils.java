package com.mm.logic.utility;

import java.nio.charset.StandardCharsets;

/** Text helpers for the device SDK's fixed-size byte fields. */
public class DeviceTypeUtils {

    /** The bytes up to the first NUL, as UTF-8 text without surrounding blanks. */
    public static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8).trim();
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
