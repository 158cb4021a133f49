package com.mm.android.mobilecommon.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Cloud account strings: the email check, masked phone numbers and emails for display, the
 * account password rule and the password as the server receives it.
 */
public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** "13812345678" gives "138****5678"; 7 characters or fewer are kept. */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() <= 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** "abcdef@mail.com" gives "ab***@mail.com"; a one-letter name is kept. */
    public static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        return email.substring(0, Math.min(2, at - 1)) + "***" + email.substring(at);
    }

    public static String maskAccount(String account) {
        return isEmail(account) ? maskEmail(account) : maskPhone(account);
    }

    /** 8 to 32 characters with at least two of: digits, letters, symbols. */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < 8 || password.length() > 32) {
            return false;
        }
        int kinds = (password.matches(".*\\d.*") ? 1 : 0) + (password.matches(".*[A-Za-z].*") ? 1 : 0)
                + (password.matches(".*[^A-Za-z0-9].*") ? 1 : 0);
        return kinds >= 2;
    }

    /** The MD5 of the password as 32 lower-case hex digits; the server never gets it in clear. */
    public static String encodePassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
