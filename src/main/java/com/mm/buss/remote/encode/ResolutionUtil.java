package com.mm.buss.remote.encode;

import java.util.Locale;

/** Names of video sizes: 1920x1080 is "1080P", 704x576 is "D1"; other sizes read "WxH". */
public class ResolutionUtil {
    private static final Object[][] NAMES = {
            {3840, 2160, "4K"}, {2592, 1944, "5M"}, {2560, 1440, "4M"}, {2048, 1536, "3M"},
            {1920, 1080, "1080P"}, {1280, 960, "1.3M"}, {1280, 720, "720P"}, {960, 576, "960H"},
            {704, 576, "D1"}, {704, 480, "D1N"}, {352, 288, "CIF"}, {352, 240, "CIFN"}, {176, 144, "QCIF"}};

    public static String getResolutionName(int width, int height) {
        for (Object[] n : NAMES) {
            if ((Integer) n[0] == width && (Integer) n[1] == height) {
                return (String) n[2];
            }
        }
        return String.format(Locale.US, "%dx%d", width, height);
    }

    /** Width and height of a name given by getResolutionName, or null for an unknown name. */
    public static int[] getResolutionSize(String name) {
        for (Object[] n : NAMES) {
            if (n[2].equals(name)) {
                return new int[]{(Integer) n[0], (Integer) n[1]};
            }
        }
        String[] wh = name == null ? new String[0] : name.split("x");
        try {
            return wh.length == 2 ? new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
