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

    /**
     * A message time (ms; seconds are taken as such) by its age: todayPattern for today,
     * yesterdayPattern for yesterday (otherPattern when it is null) and otherPattern before.
     */
    public static String formatTime(Context context, long time, String todayPattern, String yesterdayPattern, String otherPattern) {
        long millis = toMillis(time);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = startOfDay(Calendar.getInstance());
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String pattern = otherPattern;
        if (!startOfDay(day).before(today)) {
            pattern = todayPattern;
        } else if (!startOfDay(day).before(yesterday) && yesterdayPattern != null) {
            pattern = yesterdayPattern;
        }
        return formatTime(millis, pattern);
    }

    /** The day of a time (ms) in the device's date format, as the day headers of a list show it. */
    public static String formatDate(Context context, long millis) {
        return DateFormat.getDateFormat(context).format(new Date(millis));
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
