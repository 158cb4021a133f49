package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.mm.android.service.AppSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Time formats of the message and cloud-record pages and the identity of this app install.
 */
public class AppInfoUtils {
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date in " + pattern + ": " + text, e);
        }
    }

    /** The server keeps UTC times. */
    public static String toServerTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Server message times come in seconds; a value already in milliseconds is kept. */
    public static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }

    /** 24 or 12, from the system's clock setting. */
    public static int getTimeFormatMode() {
        return DateFormat.is24HourFormat(AppSession.getInstance().getAppContext()) ? 24 : 12;
    }

    public static boolean isBeforeToday(Calendar date) {
        return startOfDay(date).before(startOfDay(Calendar.getInstance()));
    }

    /** Days up to today can be picked in the record calendar. */
    public static boolean isDateSelectable(Calendar date) {
        return !startOfDay(date).after(startOfDay(Calendar.getInstance()));
    }

    public static boolean isBeforeCurrentMonth(Calendar date) {
        Calendar now = Calendar.getInstance();
        return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    /** A random id made on first use and kept, which names this install to the push server. */
    public static String getTerminalId() {
        SharedPreferences prefs = AppSession.getInstance().getAppContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        String id = prefs.getString("terminal_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("terminal_id", id).apply();
        }
        return id;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
