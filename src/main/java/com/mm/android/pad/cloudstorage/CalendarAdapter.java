/*
 * Backs a month grid made of seven weekday header cells followed by day cells that cover whole
 * Sunday-start weeks. Each month is laid out as 42 CloudRecordDay items starting on the Sunday on
 * or before the 1st, with a parallel 42-slot mark array flagging days that have recordings. The
 * owner calls setDate to switch months, then updateMarks with one flag per day of month. Marked
 * days get item type 1 and unmarked days type 2, and getView uses the type to show or hide a video
 * icon. A tap on an enabled day cell records the selected date, refreshes the grid and reports the
 * grid position, header row included, to the listener.
 */
package com.mm.android.pad.cloudstorage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.cloud.storage.model.CloudRecordDay;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter
        implements View.OnClickListener {
    /**
     * Month being displayed. setDate changes it in place and a() returns this same instance, so
     * anyone changing the returned object changes the display.
     */
    private Calendar currentCalendar;
    /**
     * Captured only in initDays and used to highlight today's cell; setDate does not refresh it.
     */
    private Calendar todayCalendar;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Null until a day cell is tapped.
     */
    private Calendar selectedDate = null;
    /**
     * Holds 42 entries once built, six weeks of seven days; dayItems index i is grid position i +
     * 7.
     */
    private List<CloudRecordDay> dayItems = new ArrayList<CloudRecordDay>();
    /**
     * Column of the 1st of the month, 0 for Sunday through 6 for Saturday; it is also the index of
     * the 1st in dayItems and dayMarks.
     */
    private int firstDayOffset;
    /**
     * Short weekday names indexed by header positions 0 to 6.
     */
    private String[] weekNames;
    /**
     * Number of Sunday-start rows the month touches, 4 to 6; getCount shows only this many day
     * rows out of the 42 items.
     */
    private int weekRowCount;
    /**
     * Holds 1 where the day has a recording and 0 otherwise, aligned index by index with dayItems.
     */
    private int[] dayMarks = new int[42];

    public CalendarAdapter(Context c, Calendar calendar) {
        Resources resources = c.getResources();
        this.weekNames = resources
                .getStringArray(R.array.play_module_week_short);
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        initDays(calendar);
    }

    /**
     * A null calendar means the current date. The passed calendar is cloned, so moving to the 1st
     * never alters the caller's object.
     */
    private void initDays(Calendar calendar) {
        Calendar tempCalendar = null;
        if (calendar == null) {
            tempCalendar = Calendar.getInstance();
        } else {
            tempCalendar = (Calendar) calendar.clone();
        }
        todayCalendar = (Calendar) Calendar.getInstance().clone();
        this.currentCalendar = (Calendar) tempCalendar.clone();
        Calendar calendar1 = (Calendar) tempCalendar.clone();
        calendar1.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar1.setMinimalDaysInFirstWeek(1);
        // With Sunday as the first day and one minimal day, this counts the rows the month spans.
        // For example, a 30-day month starting on a Saturday has day 1 alone in row 1 and day 30
        // in row 6, giving 6.
        weekRowCount = calendar1.getActualMaximum(Calendar.WEEK_OF_MONTH);

        tempCalendar.set(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), 1);
        // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, so the offset is 3 and item 0
        // falls three days earlier, on the Sunday before.
        firstDayOffset = tempCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // 42 cells always cover the month, since a month spans at most six weeks; each cell starts
        // as type 2, unmarked.
        for (int i = 0; i < 42; i++) {
            CloudRecordDay dayItem = new CloudRecordDay();
            dayItem.setType(2);
            Calendar dayDate = (Calendar) tempCalendar.clone();
            dayDate.add(Calendar.DATE, i - firstDayOffset);
            dayItem.setDate(dayDate);
            dayItems.add(dayItem);
        }
    }

    /**
     * Returns the live displayed-month calendar, not a copy.
     */
    public Calendar a() {
        return this.currentCalendar;
    }

    /**
     * The grid is anchored on the weekday of the given date, so callers pass day 1. Clearing
     * dayMarks drops the previous month's marks until updateMarks runs again.
     */
    public void setDate(int year, int month, int date) {
        dayItems.clear();
        Arrays.fill(dayMarks, 0);
        this.currentCalendar.set(year, month, date);
        firstDayOffset = this.currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        for (int i = 0; i < 42; i++) {
            CloudRecordDay dayItem = new CloudRecordDay();
            dayItem.setType(2);
            Calendar dayDate = (Calendar) currentCalendar.clone();
            dayDate.add(Calendar.DATE, i - firstDayOffset);
            dayItem.setDate(dayDate);
            dayItems.add(dayItem);
        }

        Calendar calendar1 = (Calendar) currentCalendar.clone();
        calendar1.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar1.setMinimalDaysInFirstWeek(1);
        weekRowCount = calendar1.getActualMaximum(Calendar.WEEK_OF_MONTH);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * marks is indexed by day of month minus one. Cell i takes marks[i - firstDayOffset] only
     * inside the month's range, and other cells, or days past the end of a shorter array, become
     * 0. Example: offset 3 in a 30-day month maps cells 3 to 32 onto marks[0] to marks[29]. A null
     * array leaves everything unchanged.
     */
    public void updateMarks(boolean[] marks) {
        if (marks != null) {
            int maxDayNum = this.currentCalendar
                    .getActualMaximum(Calendar.DAY_OF_MONTH);

            int updateCount = 0;
            for (int i = 0; i < dayMarks.length; i++) {
                int newMark = 0;
                if (i >= firstDayOffset && i < firstDayOffset + maxDayNum) {
                    if (marks.length - 1 < i - firstDayOffset
                            || i - firstDayOffset < 0) {
                        newMark = 0;
                    } else if (!marks[i - firstDayOffset]) {
                        newMark = 0;
                    } else {
                        newMark = 1;
                    }
                }
                // Only cells whose mark changed get a new item type, 1 for marked and 2 for
                // unmarked. The grid is refreshed only if at least one cell changed.
                if (dayMarks[i] != newMark) {
                    updateCount++;
                    dayMarks[i] = newMark;
                    if (dayItems == null || i < 0
                            || i > dayItems.size() - 1) {
                        continue;
                    }
                    dayItems.get(i).setType(dayMarks[i] == 0 ? 2 : 1);
                }
            }
            if (updateCount > 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Compares the month field only; the fragment uses this to reject taps on the leading and
     * trailing days of neighbouring months.
     */
    public boolean isInCurrentMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH) == this.currentCalendar.get(Calendar.MONTH);
    }

    /**
     * True once updateMarks has flagged at least one day; setDate clears all flags.
     */
    public boolean hasAnyMark() {
        if (dayMarks != null) {
            for (int i = 0; i < dayMarks.length; i++) {
                if (this.dayMarks[i] == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // One header row plus the month's week rows. For example, 5 rows give 42 cells: 7 weekday
        // names and 35 days.
        return ((1 + this.weekRowCount) * 7);
    }

    @Override
    public Object getItem(int position) {
        // Positions 0 to 6 are weekday headers and return null; position p maps to dayItems[p -
        // 7].
        if (dayItems != null && dayItems.size() > 0) {
            if (((position - 7) >= 0) && ((position - 7) <= dayItems.size() - 1)) {
                return dayItems.get(position - 7);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // True only for 0 <= position < 7, the header row, which uses view type 0. Day cells use
        // the item's type, 1 or 2.
        if (!((position - 7 >= 0) || (position < 0))) {
            return 0;
        }
        if (dayItems != null && dayItems.size() > 0) {
            if (((position - 7) >= 0) && ((position - 7) <= dayItems.size() - 1)) {
                return dayItems.get(position - 7).getType();
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled views always come from the same type because getViewTypeCount reports 3, but
        // types 1 and 2 inflate the same layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 0) {
                viewHolder = new ViewHolder();
                // In a header cell only the weekday text view is bound, so rootLayout and picView
                // stay null in type 0 holders.
                convertView = this.inflater.inflate(R.layout.play_module_calendar_item_type_1_pad, null);

                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        CommonUtility.dipToPx(context, 55.0F));
                convertView.setLayoutParams(param);
                viewHolder.dateText = ((TextView) convertView.findViewById(R.id.txt_weekName));
            } else {
                viewHolder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.play_module_calendar_item_type_with_record_pad, null);

                AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        CommonUtility.dipToPx(context, 55.0F));
                convertView.setLayoutParams(param);
                viewHolder.rootLayout = ((RelativeLayout) convertView.findViewById(R.id.root_layout));
                viewHolder.dateText = ((TextView) convertView.findViewById(R.id.txt_dateName));
                viewHolder.picView = ((ImageView) convertView.findViewById(R.id.img_pic));
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (type == 0) {
            viewHolder.dateText.setText(this.weekNames[position]);
        } else if (type == 1 || type == 2) {
            // The grid position is stored on the cell so the single shared onClick can find the
            // day.
            viewHolder.rootLayout.setTag(R.id.play_module_calendar_item_position,
                    Integer.valueOf(position));
            viewHolder.rootLayout.setOnClickListener(this);

            Calendar dateCalendar = this.dayItems.get(position - 7).getDate();
            int dayV = dateCalendar.get(Calendar.DATE);
            // Disabled cells are ignored by onClick, which checks isEnabled.
            boolean selectable = AppInfoUtils.isDateSelectable(dateCalendar);
            if (selectable) {
                viewHolder.rootLayout.setEnabled(true);
            } else {
                viewHolder.rootLayout.setEnabled(false);
            }
            if (selectedDate != null) {
                viewHolder.dateText.setBackgroundResource(R.drawable.rectangle_blue);
            } else {
                viewHolder.dateText.setBackgroundResource(R.color.transparent);
            }
            // Days from the previous or next month keep their cell but hide the number.
            if (dateCalendar.get(Calendar.MONTH) != currentCalendar
                    .get(Calendar.MONTH)) {
                viewHolder.dateText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dateText.setVisibility(View.VISIBLE);
                if (position >= 14 && this.dayItems.get(position - 14).getDate()
                        .get(Calendar.MONTH) != currentCalendar
                        .get(Calendar.MONTH)) {

                }
                // Clears any background set above for days in the displayed month.
                viewHolder.dateText.setBackgroundResource(0);
                if (type == 1) {
                    viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.picView.setImageResource(R.drawable.calendar_body_video_n);
                } else {
                    viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.picView.setImageResource(0);
                }

                // Today's cell gets the blue text colour; for an unmarked day the icon stays
                // empty.
                if (dayV == (todayCalendar.get(Calendar.DATE))
                        && dateCalendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                        && dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                    if (type != 1) {
                        viewHolder.picView.setImageResource(0);
                    }
                    viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.play_module_add_step_line_blue));
                }
            }
            // Applied last, so an unselectable day keeps this colour even when it is today or
            // marked.
            if (!selectable) {
                viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.colour_splash_logo));
            }
            viewHolder.dateText.setText(dayV + "");
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public void onClick(View view) {
        // The tagged position includes the 7 header cells; getItem removes them.
        if ((listener != null) && (view.isEnabled())) {
            int position = ((Integer) view
                    .getTag(R.id.play_module_calendar_item_position)).intValue();
            CloudRecordDay dayItem = (CloudRecordDay) getItem(position);
            selectedDate = dayItem.getDate();
            if (position - 7 >= 0) {
                notifyDataSetChanged();
                // The listener receives the grid position, not the dayItems index.
                listener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the cell's views; for header cells only dateText is set.
     */
    private static class ViewHolder {
        private RelativeLayout rootLayout;
        private TextView dateText;
        private ImageView picView;
    }
}
