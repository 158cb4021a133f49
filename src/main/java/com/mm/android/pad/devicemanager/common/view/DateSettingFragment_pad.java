/*
 * Lets the user edit one start and end time of day and posts the result as a "date_setting_action"
 * BundleEvent. initData reads the arguments, parses the "time" string into the four hour and
 * minute fields and shows them in two 24-hour pickers. When OK is tapped, the picker values are
 * copied into the same fields and checked so the end is after the start. If the check passes, the
 * range is sent back with the unchanged "index" and "action_flag" values and the page closes; if
 * it fails, a toast is shown and the page stays open.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.Locale;

public class DateSettingFragment_pad extends BaseMvpFragment {
    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    private String actionFlag;
    private int index;

    /**
     * Start and end of the range, first filled from the "time" argument and then overwritten from
     * the pickers when OK is tapped.
     */
    private int startHour;
    private int endHour;
    private int startMinute;
    private int endMinute;

    private void goBack() {
        getFragmentManager().popBackStack();
    }
    private void initEnvironment() {
        CommonUtility.initEnvironment(getActivity());
    }

    /**
     * Compares hours first and minutes only when the hours are equal.
     */
    private boolean isTimeRangeValid() {
        int hourDiff = endHour - startHour;
        int minuteDiff = endMinute - startMinute;
        // The end must be strictly later than the start, and a range cannot cross midnight:
        // 08:30-08:30 and 22:00-02:00 fail, while 08:30-09:10 passes because the hour difference
        // is 1.
        return hourDiff > 0 || hourDiff == 0 && minuteDiff > 0;
    }

    @Override
    protected void initView(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.title_center);
        tvTitle.setText(R.string.remote_detect_time);

        ImageView left = (ImageView) rootView.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        startTimePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) rootView.findViewById(R.id.timePicker2);
        endTimePicker.setIs24HourView(true);
        Button ok = (Button) rootView.findViewById(R.id.date_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus first so that a value still being typed into a picker is taken
                // before the pickers are read.
                startTimePicker.clearFocus();
                endTimePicker.clearFocus();
                startTimePicker.invalidate();
                endTimePicker.invalidate();
                startHour = startTimePicker.getCurrentHour();
                startMinute = startTimePicker.getCurrentMinute();
                endHour = endTimePicker.getCurrentHour();
                endMinute = endTimePicker.getCurrentMinute();
                // On failure nothing is sent and the page stays open, so the user can correct the
                // range.
                if (!isTimeRangeValid()) {
                    showToast(R.string.pb_time_restrict, 0);
                }else {
                    // Seconds are fixed so that the whole end minute is covered: start 8:05 and
                    // end 17:30 give "08:05:00-17:30:59", the same shape that initData parses.
                    String time = String.format(Locale.US, "%02d:%02d:00-%02d:%02d:59",startHour, startMinute, endHour, endMinute);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    bundle.putString("time", time);
                    bundle.putString("action_flag", actionFlag);
                    new BundleEvent("date_setting_action", bundle).post();
                    // The event is posted before the page is popped.
                    goBack();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEnvironment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.date_setting_pad, container, false);
    }

    /**
     * Expects "time" shaped like "HH:MM:SS-HH:MM:SS" and the pickers already found by initView.
     */
    @Override
    protected void initData() {
        try {
            this.actionFlag = getArguments().getString("action_flag");
            this.index = getArguments().getInt("index", 0);
            String time = getArguments().getString("time");
            // Splitting on "-" gives the start and end parts, and splitting each on ":" gives
            // hours and minutes; the seconds are ignored.
            String[] duration = time.split("-");
            String[] startTime = duration[0].split(":");
            String[] endTime = duration[1].split(":");
            this.startHour =Integer.valueOf(startTime[0]);
            this.startMinute =Integer.valueOf(startTime[1]);
            this.endHour =Integer.valueOf(endTime[0]);
            this.endMinute =Integer.valueOf(endTime[1]);
            this.startTimePicker.setCurrentHour(Integer.valueOf(this.startHour));
            this.startTimePicker.setCurrentMinute(Integer.valueOf(this.startMinute));
            this.endTimePicker.setCurrentHour(Integer.valueOf(this.endHour));
            this.endTimePicker.setCurrentMinute(Integer.valueOf(this.endMinute));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initPresenter() {

    }
}
