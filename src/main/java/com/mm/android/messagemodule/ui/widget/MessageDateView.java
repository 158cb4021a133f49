/*
 * Builds a row of seven day buttons under a month label in code, with dates counted from midnight
 * today back six days. The constructor makes the views and calls refresh, which rewrites the dates
 * and labels and reapplies the selection. A tap updates the selected index and passes the listener
 * that index and its stored date. The selected index outlasts refresh, so after the day turns the
 * same position stays selected, not the same date.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.messagemodule.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A strip of the last seven days, oldest first and today last, above an optional month line. A tap
 * on a day selects it and tells the listener its index and date.
 */
public class MessageDateView extends LinearLayout implements View.OnClickListener {
    public static final int DAYS = 7;

    public interface OnDayChangeListener {
        void onDayChange(int which, Date date);
    }

    private final TextView monthView;
    private final LinearLayout dayRow;
    private final List<Date> dates = new ArrayList<>();
    private final List<TextView> dayViews = new ArrayList<>();
    private OnDayChangeListener listener;
    /**
     * Starts on the last index, today, and is an index into dates rather than a date.
     */
    private int selected = DAYS - 1;

    public MessageDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new TextView(context);
        monthView.setGravity(Gravity.CENTER);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dayRow = new LinearLayout(context);
        dayRow.setOrientation(HORIZONTAL);
        addView(dayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < DAYS; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            // The tag holds the day's index, which onClick reads back to pick the date.
            day.setTag(i);
            day.setOnClickListener(this);
            day.setBackgroundResource(R.drawable.message_module_date_item_selector);
            // Zero width with weight 1 gives the seven days equal shares of the row.
            dayRow.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            dayViews.add(day);
        }
        // Dates must be filled before any tap, since onClick and getDateList read the list.
        refresh();
    }

    public void setDayChangeListener(OnDayChangeListener listener) {
        this.listener = listener;
    }

    public void setNeedMouthView(boolean need) {
        monthView.setVisibility(need ? VISIBLE : GONE);
    }

    /** The seven days, oldest first; index 6 is today. */
    public List<Date> getDateList() {
        return dates;
    }

    /** Rebuilds the days up to today (the date may have changed) and answers the selected index. */
    public int refresh() {
        dates.clear();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Going back DAYS - 1 days from midnight makes the seventh entry today: on day 10 of a
        // month the list runs from day 4 to day 10. Calendar rolls across month starts, so on day
        // 3 the list begins in the month before.
        day.add(Calendar.DAY_OF_MONTH, -(DAYS - 1));
        SimpleDateFormat label = new SimpleDateFormat("EEE\nd", Locale.getDefault());
        for (int i = 0; i < DAYS; i++) {
            dates.add(day.getTime());
            dayViews.get(i).setText(label.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The month label follows the selected day, so it can show the month before when an early
        // day is selected.
        monthView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(dates.get(selected)));
        updateSelection();
        return selected;
    }

    public int getSelectedIndex() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        int which = (Integer) v.getTag();
        selected = which;
        updateSelection();
        if (listener != null) {
            listener.onDayChange(which, dates.get(which));
        }
    }

    private void updateSelection() {
        for (int i = 0; i < DAYS; i++) {
            dayViews.get(i).setSelected(i == selected);
        }
    }
}
