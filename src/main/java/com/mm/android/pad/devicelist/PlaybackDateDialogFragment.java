/*
 * Lets the user choose a start and an end date-time for playback and returns them through an
 * event. onCreate reads the two Dates and a source from the arguments before initView fills the
 * two labels. selectedType decides which of the two Dates the calendar (day) and the TimePicker
 * (hour and minute) rewrite; tapping a label switches it and loads that time into the picker. Save
 * runs checkTimeRange and, if it passes, posts a BundleEvent with action
 * close_start_end_time_select holding both Dates, then dismisses. The title button resets the
 * range so it ends at the current time.
 */
package com.mm.android.pad.devicelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.Calendar;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.logic.utility.DateUtils;

import java.util.Date;

public class PlaybackDateDialogFragment extends BaseDialogFragment implements View.OnClickListener, TimePicker.OnTimeChangedListener, com.haibin.calendarview.CalendarView.OnYearChangeListener, com.haibin.calendarview.CalendarView.OnCalendarSelectListener {
    private TimePicker timePicker;
    /**
     * Which of the two Dates the calendar and the picker edit; the start time is selected first.
     */
    private DateSelection selectedType = DateSelection.StartDate;

    private TextView saveView;
    private TextView endView;
    private TextView startView;
    private com.haibin.calendarview.CalendarView calendarView;
    /**
     * Set from the arguments. Both must be non-null before the user edits or saves, since those
     * handlers call methods on them.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Only playpitcure changes the length limit and the default range.
     */
    private String source;

    /**
     * Listeners are registered before setSelectedType pushes startTime into the picker. That push
     * can already reach onTimeChanged, which rewrites startTime with the same hour and minute and
     * zero seconds.
     */
    private void initView(View view) {
        timePicker = view.findViewById(R.id.dialog_playback_timepicker);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);
        startView = view.findViewById(R.id.dialog_playback_date_start);
        startView.setOnClickListener(this);
        endView = view.findViewById(R.id.dialog_playback_date_end);
        endView.setOnClickListener(this);
        saveView = view.findViewById(R.id.dialog_playback_date_save);
        saveView.setOnClickListener(this);
        view.findViewById(R.id.dialog_playback_title_default).setOnClickListener(this);
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        if (startTime != null) {
            Log.d("PlaybackDateDialog", "start:" + DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
            startView.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
        }
        if (endTime != null) {
            Log.d("PlaybackDateDialog", "end:" + DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
            endView.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
        }
        setSelectedType(DateSelection.StartDate);
    }

    /**
     * Highlights the chosen label and loads its time into the picker; a null Date leaves the
     * picker as it was.
     */
    private void setSelectedType(DateSelection selection) {
        this.selectedType = selection;
        if (selection == DateSelection.StartDate) {
            startView.setSelected(true);
            endView.setSelected(false);
            updateTimePicker(startTime);
        } else {
            startView.setSelected(false);
            endView.setSelected(true);
            updateTimePicker(endTime);
        }
    }

    /**
     * Rejects an end that is not after the start, then a range over a limit counted in whole units
     * by integer division. For playpitcure the limit is 10 minutes: 10 min 59 s gives 10 and
     * passes, while 11 min fails. Otherwise the limit is 72 hours: 72 h 59 min gives 72 and
     * passes, while 73 h fails. Each failure shows its own error toast and returns false.
     */
    private boolean checkTimeRange() {
        long start = startTime.getTime();
        long end = endTime.getTime();
        if (end <= start) {
            showErrorToast(getResources().getString(R.string.pb_time_restrict), 0);
            return false;
        }
        if ("playpitcure".equals(source)) {
            long durations = (end - start) / 60000;
            if ((int) durations > 10) {
                showErrorToast(getResources().getString(R.string.pb_picture_time_invalid), 0);
                return false;
            }
            return true;
        }else {
            long durations = (end - start) / 3600000;
            if ((int) durations > 72) {
                showErrorToast(getResources().getString(R.string.playback_time_too_long), 0);
                return false;
            }
            return true;
        }
    }

    @Override
    public void onYearChange(int year) {
        Log.d("PlaybackDateDialog", "onYearChange year:" + year);
    }

    /**
     * Names the Date that selectedType points at.
     */
    private enum DateSelection {
        StartDate, EndDate
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
        Log.d("PlaybackDateDialog", "onCalendarOutOfRange year:");
    }

    /**
     * Replaces only the date part of the selected time and keeps its hour and minute. Date takes
     * year minus 1900 and a zero-based month, so 2024 becomes 124 and the value from getMonth() is
     * lowered by one. Seconds become zero. The log reads startTime, so it must be non-null even
     * while the end is being edited.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        int month = calendar.getMonth();
        int day = calendar.getDay();
        int year = calendar.getYear();
        Log.d("PlaybackDateDialog", "onCalendarSelect year:" + year + "--month:" + month + "--day:" + day + "--Date:" + startTime.getDate() + "--year:" + startTime.getYear() + "--month:" + startTime.getMonth());
        // Only the Date chosen by selectedType changes; the other keeps its day.
        if (selectedType == DateSelection.StartDate) {
            startTime = new Date(year - 1900, calendar.getMonth() - 1, calendar.getDay(), startTime.getHours(), startTime.getMinutes());
            Log.d("PlaybackDateDialog", "onCalendarSelect start:" + DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
            startView.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
        } else {
            endTime = new Date(year - 1900, calendar.getMonth() - 1, calendar.getDay(), endTime.getHours(), endTime.getMinutes());
            Log.d("PlaybackDateDialog", "onCalendarSelect end:" + DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
            endView.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Public, and also called from the title reset. Setting the picker can fire onTimeChanged
     * after the hour and again after the minute, so the selected Date ends with both new values.
     */
    public void updateTimePicker(Date date) {
        if (date != null) {
            timePicker.setCurrentHour(date.getHours());
            timePicker.setCurrentMinute(date.getMinutes());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_playback_date_start: {
                setSelectedType(DateSelection.StartDate);
                break;
            }
            case R.id.dialog_playback_date_end: {
                setSelectedType(DateSelection.EndDate);
                break;
            }
            case R.id.dialog_playback_date_save: {
                // If the range fails, nothing is posted or dismissed; the dialog stays open
                // showing the toast.
                if (checkTimeRange()) {
                    // Receivers read both Dates from the bundle keys start_time and end_time.
                    BundleEvent bundleEvent = new BundleEvent("close_start_end_time_select");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("start_time", startTime);
                    bundle.putSerializable("end_time", endTime);
                    bundleEvent.setBundle(bundle);
                    bundleEvent.post();
                    dismiss();
                }
                break;
            }
            case R.id.dialog_playback_title_default:
                // The default range ends now with seconds cleared. The start lies one unit
                // earlier, and the field code passed to DateUtils.addToDate differs: 12 for
                // playpitcure, 11 for other sources.
                endTime = new Date();
                endTime.setSeconds(0);
                new Date();
                if ("playpitcure".equals(source)) {
                    startTime = DateUtils.addToDate(endTime, 12, -1);
                } else {
                    startTime = DateUtils.addToDate(endTime, 11, -1);
                }
                startTime.setSeconds(0);
                // Only the picker for the selected end is refreshed; both labels are rewritten and
                // the calendar view is moved to the current date.
                if (selectedType == DateSelection.StartDate) {
                    updateTimePicker(startTime);
                } else {
                    updateTimePicker(endTime);
                }
                startView.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
                endView.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
                calendarView.scrollToCurrent();
                break;
        }
    }

    /**
     * Reads the arguments here, before onCreateView and onViewCreated, so initView can show the
     * given times. The Serializable values are cast to Date, so any other type fails with
     * ClassCastException; a missing key gives null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            endTime = (Date) bundle.getSerializable("end_time");
            startTime = (Date) bundle.getSerializable("start_time");
            source = bundle.getString("source");
            Log.d("PlaybackDateDialog", "onCreate start_time:" + startTime + "--end_time" + endTime);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_playback_date, container, false);
        // Drops the title bar and sets the background through getDialog(), so the fragment must be
        // shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return parent;
    }

    /**
     * Rebuilds the selected Date from its year, month and day plus the picker's hour and minute.
     * getYear already counts from 1900, so its value goes back into the constructor unchanged, and
     * seconds end at zero.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Log.d("PlaybackDateDialog", "onTimeChanged is enter hourOfDay:" + hourOfDay + "--minute:" + minute);
        if (selectedType == DateSelection.StartDate) {
            startTime = new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate(), hourOfDay, minute);
            Log.d("PlaybackDateDialog", "onTimeChanged start:" + DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
            startView.setText(DateUtils.formatDate(startTime, "yyyy-MM-dd HH:mm"));
        } else {
            endTime = new Date(endTime.getYear(), endTime.getMonth(), endTime.getDate(), hourOfDay, minute);
            Log.d("PlaybackDateDialog", "onTimeChanged end:" + DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
            endView.setText(DateUtils.formatDate(endTime, "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * Only the views are set up here; the arguments were already read in onCreate.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
