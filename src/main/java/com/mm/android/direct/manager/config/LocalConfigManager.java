package com.mm.android.direct.manager.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local settings, kept in the "local_config" preferences: the PTZ step (1 to 8), the
 * positions picked in the snapshot mode, push time, pre-playback time and denoise lists, hard
 * decoding, and the app lock (password protection) with its encoded password.
 */
public class LocalConfigManager {
    public static final int PTZ_STEP_MIN = 1;
    public static final int PTZ_STEP_MAX = 8;

    private static final String PREFS = "local_config";
    private static final String KEY_PTZ_STEP = "ptz_step";
    private static final String KEY_CAPTURE_MODE = "capture_mode";
    private static final String KEY_PUSH_TIME = "push_time";
    private static final String KEY_PREPLAYBACK_TIME = "preplayback_time";
    private static final String KEY_DENOISE = "denoise";
    private static final String KEY_HARD_DECODING = "hard_decoding";
    private static final String KEY_PASSWORD = "protect_password";
    private static final String KEY_PASSWORD_PROTECT = "password_protect";

    private final SharedPreferences prefs;

    private LocalConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The settings of the app the context belongs to. */
    public static LocalConfigManager getInstance(Context context) {
        return new LocalConfigManager(context);
    }

    public int getPtzStep() {
        return prefs.getInt(KEY_PTZ_STEP, 5);
    }

    /** A step outside 1 to 8 is not kept. */
    public void setPtzStep(int step) {
        if (step >= PTZ_STEP_MIN && step <= PTZ_STEP_MAX) {
            prefs.edit().putInt(KEY_PTZ_STEP, step).apply();
        }
    }

    /** Position in the snapshot mode list. */
    public int getCaptureMode() {
        return prefs.getInt(KEY_CAPTURE_MODE, 0);
    }

    public void setCaptureMode(int index) {
        putIndex(KEY_CAPTURE_MODE, index);
    }

    /** Position in the push time list. */
    public int getPushTime() {
        return prefs.getInt(KEY_PUSH_TIME, 1);
    }

    public void setPushTime(int index) {
        putIndex(KEY_PUSH_TIME, index);
    }

    /** Position in the pre-playback time list. */
    public int getPrePlaybackTime() {
        return prefs.getInt(KEY_PREPLAYBACK_TIME, 2);
    }

    public void setPrePlaybackTime(int index) {
        putIndex(KEY_PREPLAYBACK_TIME, index);
    }

    /** Position in the denoise list. */
    public int getDenoise() {
        return prefs.getInt(KEY_DENOISE, 5);
    }

    public void setDenoise(int index) {
        putIndex(KEY_DENOISE, index);
    }

    public boolean isHardDecoding() {
        return prefs.getBoolean(KEY_HARD_DECODING, false);
    }

    public void setHardDecoding(boolean enabled) {
        prefs.edit().putBoolean(KEY_HARD_DECODING, enabled).apply();
    }

    /** The app lock password as encoded by the password pages, or "" when none is set. */
    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String encodedPassword) {
        prefs.edit().putString(KEY_PASSWORD, encodedPassword).apply();
    }

    public boolean isPasswordProtectEnabled() {
        return prefs.getBoolean(KEY_PASSWORD_PROTECT, false);
    }

    /** Turning the app lock off also drops its password. */
    public void setPasswordProtectEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_PASSWORD_PROTECT, enabled);
        if (!enabled) {
            editor.remove(KEY_PASSWORD);
        }
        editor.apply();
    }

    /** A list position is never negative; a negative one is not kept. */
    private void putIndex(String key, int index) {
        if (index >= 0) {
            prefs.edit().putInt(key, index).apply();
        }
    }
}
