package com.mm.android.service;

/** App-wide list settings. */
public class SettingService {
    /** Record lists load the next page when the user asks for more (1 would load on by themselves). */
    public static final int LOAD_MODE_MANUAL = 0;

    SettingService() {
    }

    public int getLoadMode() {
        return LOAD_MODE_MANUAL;
    }
}
