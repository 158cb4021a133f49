/*
 * Formats a record-plan time section as zero-padded "HH:MM-HH:MM" text.
 */
package com.mm.android.direct.commonmodule.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

/** A record-plan time section as "HH:MM-HH:MM". */
public class TimeSectionFormatter {
    public static String format(CFG_TIME_SECTION section) {
        // Locale.US keeps the digits ASCII; for example begin 8:0 and end 17:30 give
        // "08:00-17:30".
        return String.format(Locale.US, "%02d:%02d-%02d:%02d",
                section.nBeginHour, section.nBeginMin, section.nEndHour, section.nEndMin);
    }
}
