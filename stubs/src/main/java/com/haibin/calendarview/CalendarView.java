// Stand-in for the month calendar widget (com.haibin.calendarview.CalendarView). It shows
// one month as a grid of days with arrows to the neighbouring months; a tapped day becomes the
// selected day and is reported to the listener. Paging to another month selects that month's
// first day (today in the current month), reported as not clicked, then reports the new month.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {

    /** Year change listener. */
    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    /**
     * Day select listener: onCalendarOutOfRange(day) for a day outside the range,
     * onCalendarSelect(day, isClick) for a selection.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /** Month change listener: the year and the month (1-12) now shown. */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2055;
    private static final int SELECTED_BG = 0xFF1E88E5;

    private OnYearChangeListener yearListener;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private final Map<String, Calendar> schemes = new HashMap<String, Calendar>();
    private final TextView monthLabel;
    private final LinearLayout grid;
    private int shownYear;
    private int shownMonth;
    private Calendar selected;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The XML attributes are passed to LinearLayout only and no calendar attribute is read, so
     * layout settings such as year range or colours have no effect here, unlike the library, which
     * reads them from the attributes.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        // Months change only through these "<" and ">" cells in this stub, unlike the library,
        // which has no arrows and pages between months by swiping.
        TextView prev = cell(context, "<");
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageTo(shownMonth - 1);
            }
        });
        monthLabel = cell(context, "");
        TextView next = cell(context, ">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageTo(shownMonth + 1);
            }
        });
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        selected = today();
        shownYear = selected.getYear();
        shownMonth = selected.getMonth();
        showMonth(shownYear, shownMonth);
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        this.yearListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthListener = listener;
    }

    /** Marks the days of the map (keyed by yyyyMMdd) in their colour. */
    public void setSchemeDate(Map<String, Calendar> days) {
        schemes.clear();
        if (days != null) {
            for (Calendar day : days.values()) {
                schemes.put(day.toString(), day);
            }
        }
        showMonth(shownYear, shownMonth);
    }

    /**
     * Shows the current month with today selected and reports today as selected, not clicked,
     * and the month when it was another one.
     */
    public void scrollToCurrent() {
        boolean otherMonth = shownYear * 12 + shownMonth != today().getYear() * 12 + today().getMonth();
        selected = today();
        showMonth(selected.getYear(), selected.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
        if (otherMonth && monthListener != null) {
            monthListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar d = new Calendar();
        d.setYear(year);
        d.setMonth(month);
        d.setDay(dayOfMonth);
        return d;
    }

    private static TextView cell(Context context, String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setMinHeight(36);
        return v;
    }

    /** Rebuilds the grid for the month; month may be 0 or 13 and rolls into the next year. */
    private void showMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int newYear = c.get(java.util.Calendar.YEAR);
        int newMonth = c.get(java.util.Calendar.MONTH) + 1;
        boolean yearChanged = newYear != shownYear;
        shownYear = newYear;
        shownMonth = newMonth;
        monthLabel.setText(String.format(Locale.US, "%04d-%02d", shownYear, shownMonth));
        grid.removeAllViews();
        int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < 42; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                grid.addView(row);
            }
            int dayOfMonth = i - lead + 1;
            TextView v;
            if (dayOfMonth >= 1 && dayOfMonth <= days) {
                final Calendar d = day(shownYear, shownMonth, dayOfMonth);
                v = cell(getContext(), String.valueOf(dayOfMonth));
                v.setTag(d);
                Calendar marked = schemes.get(d.toString());
                if (d.equals(selected)) {
                    v.setBackgroundColor(SELECTED_BG);
                    v.setTextColor(Color.WHITE);
                } else if (marked != null && marked.hasScheme()) {
                    v.setTextColor(marked.getSchemeColor());
                }
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDayClicked(d);
                    }
                });
            } else {
                // Cells before the first and after the last day stay blank in this stub, whereas
                // the library by default fills them with the days of the neighbouring months.
                v = cell(getContext(), "");
            }
            row.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(shownYear);
        }
    }

    /** Shows the month before or after (month 0 or 13 rolls the year), selecting its first day or today. */
    private void pageTo(int month) {
        showMonth(shownYear, month);
        Calendar now = today();
        selected = now.getYear() == shownYear && now.getMonth() == shownMonth ? now : day(shownYear, shownMonth, 1);
        showMonth(shownYear, shownMonth);
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, false);
        }
        if (monthListener != null) {
            monthListener.onMonthChange(shownYear, shownMonth);
        }
    }

    private void onDayClicked(Calendar d) {
        // The range is fixed at 1971 to 2055 here, whereas the library uses the same years only as
        // defaults and lets the app change them.
        if (d.getYear() < MIN_YEAR || d.getYear() > MAX_YEAR) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(d);
            }
            return;
        }
        selected = d;
        showMonth(shownYear, shownMonth);
        if (selectListener != null) {
            selectListener.onCalendarSelect(d, true);
        }
    }
}
