package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mm.android.direct.commonmodule.event.SettingEvent;

/**
 * The country (region) chosen at first start and the region-dependent tips, kept in preferences.
 * In US and CA the app works without the cloud account.
 */
public class RegionHelper {
    private static final String PREFS = "region";
    private static final String KEY_COUNTRY = "country_code";
    private static final String KEY_REPUSH_TIP_SHOWN = "repush_tip_shown";
    private static final String KEY_ALARM_REPUSH = "alarm_repush_enabled";
    private static final String KEY_ADD_DEVICE_TIPS = "show_add_device_tips";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved ISO country code, or "" when none is chosen yet. */
    public static String getCountryCode(Context context) {
        return prefs(context).getString(KEY_COUNTRY, "");
    }

    public static void saveCountry(Context context, String countryCode) {
        prefs(context).edit().putString(KEY_COUNTRY, countryCode).apply();
    }

    /** Alarm push goes through the cloud, so it needs a chosen region outside US and CA. */
    public static boolean isSupportedRegion(Context context) {
        String code = getCountryCode(context);
        return !code.isEmpty() && !"US".equals(code) && !"CA".equals(code);
    }

    public static void openRegionSettings(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "Change");
        new SettingEvent("display_change_country", bundle).post();
    }

    /** The alarm re-push tip is offered once, on the first start. */
    public static boolean needShowRepushTip(Context context) {
        return !prefs(context).getBoolean(KEY_REPUSH_TIP_SHOWN, false);
    }

    public static void setRepushTipShown(Context context) {
        prefs(context).edit().putBoolean(KEY_REPUSH_TIP_SHOWN, true).apply();
    }

    public static void enableAlarmRepush(Context context) {
        prefs(context).edit().putBoolean(KEY_ALARM_REPUSH, true).apply();
    }

    public static boolean shouldShowAddDeviceTips(Context context) {
        return prefs(context).getBoolean(KEY_ADD_DEVICE_TIPS, true);
    }

    public static void setShowAddDeviceTips(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_ADD_DEVICE_TIPS, show).apply();
    }
}
