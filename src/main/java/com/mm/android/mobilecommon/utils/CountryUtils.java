package com.mm.android.mobilecommon.utils;

import android.content.Context;

import java.util.Locale;

/** Country names from ISO codes, in the language of the app. */
public class CountryUtils {
    private static Locale displayLocale = Locale.getDefault();

    public static void init(Context context) {
        displayLocale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getCountryName(String countryCode) {
        String name = new Locale("", countryCode).getDisplayCountry(displayLocale);
        return name.isEmpty() ? countryCode : name;
    }
}
