// Stand-in for the calendar widget's day value (com.haibin.calendarview.Calendar): a year, month
// (1-12) and day with optional marks ("schemes").
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Calendar implements Serializable {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private final List<Scheme> schemes = new ArrayList<Scheme>();

    /** Year. */
    public int getYear() {
        return year;
    }

    /** Month, 1 to 12. */
    public int getMonth() {
        return month;
    }

    /** Day of the month. */
    public int getDay() {
        return day;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** Colour the calendar draws a marked day in. */
    public void setSchemeColor(int color) {
        this.schemeColor = color;
    }

    int getSchemeColor() {
        return schemeColor;
    }

    boolean hasScheme() {
        return schemeColor != 0 || !schemes.isEmpty();
    }

    /** Adds a mark. */
    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    /** Adds a mark of this colour and text. */
    public void addScheme(int color, String text) {
        schemes.add(new Scheme(color, text));
        if (schemeColor == 0) {
            schemeColor = color;
        }
    }

    /** Midnight of this day in the default time zone, in milliseconds. */
    public long getTimeInMillis() {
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
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar other = (Calendar) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + day;
    }

    /** One mark of a day: a colour and a short text. */
    public static class Scheme implements Serializable {
        private int color;
        private String text;

        public Scheme() {
        }

        public Scheme(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }
}
