package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The last known position of the device. */
public class LocationUtils {
    /** {latitude, longitude}; {0, 0} when no position is known or allowed. */
    public static double[] getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new double[]{location.getLatitude(), location.getLongitude()};
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or provider: no position
        }
        return new double[]{0, 0};
    }
}
