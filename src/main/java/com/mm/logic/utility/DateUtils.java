package com.mm.logic.utility;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date formatting and arithmetic for the pages. */
public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** time is milliseconds since the epoch as text, or a "yyyy-MM-dd HH:mm:ss" time; other text comes back as it is. */
    public static String formatDate(String time, String pattern) {
        if (time.matches("\\d+")) {
            return formatDate(new Date(Long.parseLong(time)), pattern);
        }
        Date date = parseDate(time, "yyyy-MM-dd HH:mm:ss");
        return date == null ? time : formatDate(date, pattern);
    }

    /** null when text does not match pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date moved by amount units of the Calendar field. */
    public static Date addToDate(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** The device time in seconds since the epoch, read in the local time zone. */
    public static long toSeconds(NET_TIME time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set((int) time.dwYear, (int) time.dwMonth - 1, (int) time.dwDay, (int) time.dwHour,
                (int) time.dwMinute, (int) time.dwSecond);
        return calendar.getTimeInMillis() / 1000;
    }
}
