package com.mm.android.mobilecommon.utils;

/** Keys of per-account synced settings. */
public class SyncKeyUtils {
    /** "account:label"; no account gives "local:label". */
    public static String buildKey(String account, String label) {
        return (account == null || account.isEmpty() ? "local" : account) + ":" + label;
    }
}
