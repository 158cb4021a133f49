package com.mm.android.direct.cloud.helper;

import android.content.Context;

import com.mm.android.direct.cloud.model.CloudTimeZone;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.List;

/** The time zones a cloud device can be set to, read from the "offset|city" list; the position is the area index. */
public class TimeZoneHelper {
    private static final TimeZoneHelper instance = new TimeZoneHelper();
    private List<CloudTimeZone.Item> zones;

    public static TimeZoneHelper getInstance() {
        return instance;
    }

    public synchronized List<CloudTimeZone.Item> getTimeZoneList(Context context) {
        if (zones == null) {
            zones = new ArrayList<>();
            for (String entry : context.getResources().getStringArray(R.array.cloud4_time_zones)) {
                String[] parts = entry.split("\\|", 2);
                zones.add(new CloudTimeZone.Item(zones.size(), parts[0], parts[1]));
            }
        }
        return zones;
    }
}
