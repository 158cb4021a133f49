// Stand-in for the calendar widget's day value (com.haibin.calendarview.Calendar, called under its
// shipped short name b): a year, month (1-12) and day with optional marks ("schemes").
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class b implements Serializable {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private final List<a_2> schemes = new ArrayList<a_2>();

    /** Year. */
    public int a() {
        return year;
    }

    /** Month, 1 to 12. */
    public int b() {
        return month;
    }

    /** Day of the month. */
    public int c() {
        return day;
    }

    public void a(int year) {
        this.year = year;
    }

    public void b(int month) {
        this.month = month;
    }

    public void c(int day) {
        this.day = day;
    }

    /** Colour the calendar draws a marked day in. */
    public void d(int color) {
        this.schemeColor = color;
    }

    int getSchemeColor() {
        return schemeColor;
    }

    boolean hasScheme() {
        return schemeColor != 0 || !schemes.isEmpty();
    }

    /** Adds a mark. */
    public void a(a_2 scheme) {
        schemes.add(scheme);
    }

    /** Adds a mark of this colour and text. */
    public void a(int color, String text) {
        schemes.add(new a_2(color, text));
        if (schemeColor == 0) {
            schemeColor = color;
        }
    }

    /** Midnight of this day in the default time zone, in milliseconds. */
    public long m() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** yyyyMMdd, the key of the calendar's mark map. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof b)) {
            return false;
        }
        b other = (b) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    /** One mark of a day: a colour and a short text. */
    public static class a_2 implements Serializable {
        private int color;
        private String text;

        public a_2() {
        }

        public a_2(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }
}
