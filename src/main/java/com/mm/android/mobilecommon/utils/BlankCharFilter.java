package com.mm.android.mobilecommon.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops typed or pasted characters that match the given regular expression (" " drops blanks). */
public class BlankCharFilter implements InputFilter {
    private final String regex;

    public BlankCharFilter(String regex) {
        this.regex = regex;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        String kept = input.replaceAll(regex, "");
        return kept.equals(input) ? null : kept;
    }
}
