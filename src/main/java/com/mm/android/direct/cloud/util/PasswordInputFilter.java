/*
 * Filters each inserted run of text down to the characters from '!' to '~'.
 */
package com.mm.android.direct.cloud.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets only visible ASCII characters (no spaces) into a password field. */
public class PasswordInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c > ' ' && c < 127) kept.append(c);
        }
        // Null accepts the input unchanged; otherwise the kept characters replace it, so "a b"
        // becomes "ab".
        return kept.length() == end - start ? null : kept;
    }
}
