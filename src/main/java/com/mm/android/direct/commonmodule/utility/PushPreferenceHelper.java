package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-device push settings that the device does not keep: the chosen local alarm inputs and the
 * slot count of each alarm box, stored in preferences under the device name.
 */
public class PushPreferenceHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("push_config", Context.MODE_PRIVATE);
    }

    public static void saveAlarmLocalSelection(Context context, String deviceName, List<Integer> inputs) {
        Set<String> values = new HashSet<>();
        for (Integer input : inputs) {
            values.add(String.valueOf(input));
        }
        prefs(context).edit().putStringSet("alarm_local_" + deviceName, values).apply();
    }

    public static HashSet<String> getAlarmLocalSelection(Context context, String deviceName) {
        return new HashSet<>(prefs(context).getStringSet("alarm_local_" + deviceName, new HashSet<String>()));
    }

    public static void saveAlarmBoxChannelCounts(String deviceName, Context context, List<Integer> counts) {
        StringBuilder sb = new StringBuilder();
        for (Integer count : counts) {
            sb.append(sb.length() == 0 ? "" : ",").append(count);
        }
        prefs(context).edit().putString("alarm_box_slots_" + deviceName, sb.toString()).apply();
    }

    /** The saved counts, or null when none were saved for this device. */
    public static ArrayList<Integer> getAlarmBoxChannelCounts(String deviceName, Context context) {
        String value = prefs(context).getString("alarm_box_slots_" + deviceName, null);
        if (value == null) {
            return null;
        }
        ArrayList<Integer> counts = new ArrayList<>();
        for (String count : value.split(",")) {
            if (!count.isEmpty()) {
                counts.add(Integer.parseInt(count));
            }
        }
        return counts;
    }
}
