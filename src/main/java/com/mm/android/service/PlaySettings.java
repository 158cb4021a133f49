package com.mm.android.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live view's settings, kept in the "play_settings" preferences: how many play windows it
 * has (16 unless set) and how many it shows at once when it opens (4 unless set).
 */
public class PlaySettings {
    private static final String FILE = "play_settings";
    private final Context context;

    PlaySettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getWindowCount() {
        return context == null ? 16 : prefs().getInt("window_count", 16);
    }

    public int getSplitCount() {
        return context == null ? 4 : prefs().getInt("split_count", 4);
    }
}
