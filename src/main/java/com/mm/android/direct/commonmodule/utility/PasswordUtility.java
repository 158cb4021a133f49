package com.mm.android.direct.commonmodule.utility;

/**
 * The device password rule: 8 to 32 characters, printable ASCII without blanks or the characters
 * ' " ; : &, and at least two of digits, lower-case, upper-case and symbols.
 */
public class PasswordUtility {
    public static final int PASSWORD_OK = 0;
    public static final int PASSWORDS_DIFFER = 60001;
    public static final int RULE_BROKEN = 60002;
    public static final int LENGTH_WRONG = 60003;

    public static int checkPassword(String password, String confirm) {
        if (!password.equals(confirm)) {
            return PASSWORDS_DIFFER;
        }
        if (password.length() < 8 || password.length() > 32) {
            return LENGTH_WRONG;
        }
        if (hasIllegalChar(password) || countCharKinds(password) < 2) {
            return RULE_BROKEN;
        }
        return PASSWORD_OK;
    }

    public static boolean hasIllegalChar(String password) {
        for (char c : password.toCharArray()) {
            if (c <= ' ' || c > '~' || "'\";:&".indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** 0 for an empty password, else 1 (weak) to 3 (strong) by length and kinds of characters. */
    public static int getPasswordStrength(String password) {
        if (password.isEmpty()) {
            return 0;
        }
        int kinds = countCharKinds(password);
        if (password.length() < 8 || kinds < 2) {
            return 1;
        }
        return kinds == 2 ? 2 : 3;
    }

    private static int countCharKinds(String password) {
        boolean digit = false, lower = false, upper = false, symbol = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) digit = true;
            else if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else symbol = true;
        }
        return (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (symbol ? 1 : 0);
    }
}
