package com.mm.android.direct.cloud.util;

/**
 * The rule of a cloud-record encryption password: 8 to 32 characters of at least two kinds
 * (letters, digits, symbols), typed twice alike. 0 when it passes.
 */
public class PasswordRuleChecker {
    public static final int OK = 0, EMPTY = 59999, NOT_SAME = 60001, BAD_LENGTH = 60002, TOO_SIMPLE = 60003;

    public static int checkPassword(String password, String confirm) {
        if (password == null || password.isEmpty()) return EMPTY;
        if (password.length() < 8 || password.length() > 32) return BAD_LENGTH;
        int kinds = (password.matches(".*[A-Za-z].*") ? 1 : 0) + (password.matches(".*[0-9].*") ? 1 : 0)
                + (password.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        if (kinds < 2) return TOO_SIMPLE;
        return password.equals(confirm) ? OK : NOT_SAME;
    }
}
