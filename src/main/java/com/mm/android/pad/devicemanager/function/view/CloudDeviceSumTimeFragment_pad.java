/*
 * Edits the start and end of a device's summer time period, each as month, day, hour and minute.
 * The from_time and to_time arguments are parsed into int fields and fed into two date pickers,
 * which have their year hidden, and two 24-hour time pickers. Every picker change is reformatted
 * as MM-dd HH:mm into the from and to text views. Those two text views are the only place the
 * edited values live: getFromTime, getToTime and saveSummerTime all read them. Clicks on the title
 * buttons and the two rows go to a SummerTimePresenter, which is given this fragment as its
 * ISummerTimeView.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.cloud.devicemanager.presenter.SummerTimePresenter;
import com.mm.android.direct.cloud.devicemanager.view.ISummerTimeView;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps its own presenter field instead of the base mPresenter, and its initPresenter is empty.
 */
public class CloudDeviceSumTimeFragment_pad extends BaseMvpFragment implements ISummerTimeView {
    private SummerTimePresenter presenter;
    private String fromTime;
    private String toTime;
    /**
     * parseTimes stores the first dash-separated number in fromYear and the second in fromMonth;
     * initPickers treats fromYear as a 1-based month and fromMonth as the day of month. The to
     * fields follow the same rule.
     */
    private int fromYear;
    private int fromMonth;
    private int fromHour;
    private int fromMinute;
    private int toYear;
    private int toMonth;
    private int toHour;
    private int toMinute;
    private RelativeLayout fromLayout;
    private RelativeLayout toLayout;

    private LinearLayout fromDateTimeLayout;
    private LinearLayout toDateTimeLayout;
    /**
     * True means the next tap on that row opens its picker panel; false means the panel is open
     * and the next tap closes it. Both flags start true.
     */
    private boolean fromExpanded = true;
    private boolean toExpanded = true;

    private DatePicker fromDatePicker;
    private DatePicker toDatePicker;
    private TimePicker fromTimePicker;
    private TimePicker toTimePicker;
    private TextView fromDateText;
    private TextView toDateText;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_settings_summer_time_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        rootView = view;
    }

    /**
     * Hides the year column so only month and day can be edited. From API 21 it finds the view by
     * the framework's year id and does nothing if the id or the view is missing. Below API 21 it
     * reads a private field by reflection, mYearSpinner from API 14 and mYearPicker before that. A
     * missing field or denied access is printed and the picker is left as it is.
     */
    private void hideYearPicker(DatePicker datePicker) {
        Field dpField = null;
        Class<?> dpClass = datePicker.getClass();
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                int topPickerId = Resources.getSystem().getIdentifier("year", "id", "android");
                if (topPickerId != 0) {
                    View year = datePicker.findViewById(topPickerId);
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 14) {
                    dpField = dpClass.getDeclaredField("mYearSpinner");
                } else {
                    dpField = dpClass.getDeclaredField("mYearPicker");
                }
                if (dpField != null) {
                    dpField.setAccessible(true);
                    View year = (View) dpField.get(datePicker);
                    year.setVisibility(View.GONE);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects each string to have two space-separated parts: dash-separated numbers, then
     * colon-separated numbers. Only the first two numbers of each part are read, so 03-10 02:30
     * gives 3, 10, 2 and 30. A string with no space or no dash throws
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private void parseTimes(String startTime, String endTime) {
        String[] allTime = startTime.split(" ");
        String[] ymd = allTime[0].split("-");
        String[] hhmm = allTime[1].split(":");
        fromYear = Integer.parseInt(ymd[0]);
        fromMonth = Integer.parseInt(ymd[1]);
        fromHour = Integer.parseInt(hhmm[0]);
        fromMinute = Integer.parseInt(hhmm[1]);
        String[] endTimeAll = endTime.split(" ");
        String[] endYmd = endTimeAll[0].split("-");
        String[] endhhmm = endTimeAll[1].split(":");
        toYear = Integer.parseInt(endYmd[0]);
        toMonth = Integer.parseInt(endYmd[1]);
        toHour = Integer.parseInt(endhhmm[0]);
        toMinute = Integer.parseInt(endhhmm[1]);
    }

    private void configurePickers() {
        // Needs the pickers to have been looked up already, which initData does just before
        // calling this.
        hideYearPicker(fromDatePicker);
        hideYearPicker(toDatePicker);
        fromTimePicker.setIs24HourView(true);
        toTimePicker.setIs24HourView(true);
    }

    private void initPickers() {
        // The current year is passed to both date pickers, since the year column is hidden and is
        // not part of the displayed text.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        final Date fromDate = new Date();
        // The day is set to 1 before the month so the lenient Date cannot roll over. For example,
        // on 31 January a bare setMonth(1) would give February 31, which becomes 3 March. The real
        // day is set afterwards.
        fromDate.setDate(1);
        // Subtracting 1 turns the 1-based month into Date's 0-based month, so 3 becomes 2 for
        // March.
        fromDate.setMonth(fromYear - 1);
        fromDate.setDate(fromMonth);
        fromDate.setHours(fromHour);
        fromDate.setMinutes(fromMinute);
        final SimpleDateFormat fromFormat = new SimpleDateFormat("MM-dd HH:mm");
        String fromDateStr = fromFormat.format(fromDate);
        fromDateText.setText(fromDateStr);

        // DatePicker also takes a 0-based month, so the same fromYear - 1 is passed. Each change
        // rewrites the shared fromDate and shows it again.
        fromDatePicker.init(year, fromYear - 1, fromMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                fromDate.setDate(1);
                // The picker's month is already 0-based like Date.setMonth, so it is used as is;
                // the day reset above guards against the same rollover.
                fromDate.setMonth(month);
                fromDate.setDate(day);
                String newFromTime = fromFormat.format(fromDate);
                fromDateText.setText(newFromTime);
            }
        });

        // The starting hour and minute are set before the listener is attached, so these initial
        // values do not go through it.
        fromTimePicker.setCurrentHour(fromHour);
        fromTimePicker.setCurrentMinute(fromMinute);
        fromTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Only hour and minute change here; the month and day already held in fromDate are
                // kept.
                fromDate.setHours(hour);
                fromDate.setMinutes(minute);
                String newFromTime = fromFormat.format(fromDate);
                fromDateText.setText(newFromTime);
            }
        });

        // The end date follows the same steps as the start date, with its own Date and format, so
        // the two never share state.
        final Date toDate = new Date();
        toDate.setDate(1);
        toDate.setMonth(toYear -1);
        toDate.setDate(toMonth);
        toDate.setHours(toHour);
        toDate.setMinutes(toMinute);
        final SimpleDateFormat toFormat = new SimpleDateFormat("MM-dd HH:mm");
        String toDateStr = toFormat.format(toDate);
        toDateText.setText(toDateStr);
        toDatePicker.init(year, toYear - 1, toMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                toDate.setDate(1);
                toDate.setMonth(month);
                toDate.setDate(day);
                String newToTime = toFormat.format(toDate);
                toDateText.setText(newToTime);
            }
        });

        toTimePicker.setCurrentHour(toHour);
        toTimePicker.setCurrentMinute(toMinute);
        toTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                toDate.setHours(hour);
                toDate.setMinutes(minute);
                String newEndTime = toFormat.format(toDate);
                toDateText.setText(newEndTime);
            }
        });
    }

    @Override
    protected void initData() {
        // Both arguments must be present and in the form parseTimes expects, or setup fails there.
        fromTime = getArguments().getString("from_time");
        toTime = getArguments().getString("to_time");
        parseTimes(fromTime, toTime);
        presenter = new SummerTimePresenter(getActivity(), this);
        presenter.setEnabled(true);
        fromDateText = (TextView) rootView.findViewById(R.id.summer_time_from_date);
        toDateText = (TextView) rootView.findViewById(R.id.summer_time_to_date);
        // The raw argument strings are shown first; initPickers then overwrites both texts with
        // the formatted MM-dd HH:mm value.
        fromDateText.setText(fromTime);
        toDateText.setText(toTime);
        TextView titleTv = (TextView) rootView.findViewById(R.id.title_center);
        titleTv.setText(R.string.cloud_add_device_summer_time);
        ImageView titleIv = (ImageView) rootView.findViewById(R.id.title_left_image);
        titleIv.setBackgroundResource(R.drawable.title_back_btn_s);
        // The back button, the save button and both rows all report to the presenter, not to this
        // fragment.
        titleIv.setOnClickListener(presenter);
        ImageView saveIv = (ImageView) rootView.findViewById(R.id.title_right_image);
        saveIv.setBackgroundResource(R.drawable.title_save_btn);
        saveIv.setVisibility(View.VISIBLE);
        saveIv.setOnClickListener(presenter);
        fromLayout = (RelativeLayout) rootView.findViewById(R.id.summer_time_from_layout);
        fromLayout.setOnClickListener(presenter);
        toLayout = (RelativeLayout) rootView.findViewById(R.id.summer_time_to_layout);
        toLayout.setOnClickListener(presenter);
        fromDateTimeLayout = (LinearLayout) rootView.findViewById(R.id.from_date_time_Layout);
        toDateTimeLayout = (LinearLayout) rootView.findViewById(R.id.to_date_time_Layout);
        fromDatePicker = (DatePicker) rootView.findViewById(R.id.from_date_picker);
        fromTimePicker = (TimePicker) rootView.findViewById(R.id.from_time_picker);
        toDatePicker = (DatePicker) rootView.findViewById(R.id.to_date_picker);
        toTimePicker = (TimePicker) rootView.findViewById(R.id.to_time_picker);
        // Order matters: the pickers are found above, then configured, and only then initialised
        // with the parsed values.
        configurePickers();
        initPickers();
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void switchTimeLayout(Context context, int listIndex) {
        // Index 0 toggles the start panel and index 1 the end panel; any other index does nothing.
        // Opening one panel hides the other and resets the other's flag, so its next tap opens it
        // again.
        switch(listIndex) {
            case 0:
                if (fromExpanded) {
                    fromDateTimeLayout.setVisibility(View.VISIBLE);
                    toDateTimeLayout.setVisibility(View.GONE);
                    fromExpanded = false;
                    toExpanded = true;
                } else {
                    fromDateTimeLayout.setVisibility(View.GONE);
                    fromExpanded = true;
                }
                break;
            case 1:
                if (toExpanded) {
                    fromDateTimeLayout.setVisibility(View.GONE);
                    toDateTimeLayout.setVisibility(View.VISIBLE);
                    toExpanded = false;
                    fromExpanded = true;
                } else {
                    toDateTimeLayout.setVisibility(View.GONE);
                    toExpanded = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showTip(String currentTime, int timeFlag) {
        // Forwards the text and flag unchanged to the base class toast helper.
        showToastInfo(currentTime, timeFlag);
    }

    @Override
    public String getFromTime() {
        // Returns what the text view shows, which after setup is the MM-dd HH:mm string driven by
        // the pickers.
        return fromDateText.getText().toString();
    }

    @Override
    public String getToTime() {
        return toDateText.getText().toString();
    }

    @Override
    public void saveSummerTime() {
        // The result goes back to the earlier page only through the modify_summertime_action
        // event, under the keys beginSumTime and endSumTime, before this fragment is popped.
        Bundle args = new Bundle();
        args.putString("beginSumTime", fromDateText.getText().toString());
        args.putString("endSumTime", toDateText.getText().toString());
        new ActionEvent("modify_summertime_action", args).post();
        getFragmentManager().popBackStack();
    }
}
