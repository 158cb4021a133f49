/*
 * Lets the user edit a weekly arming schedule of 7 days with 6 time sections each, then save it to
 * an alarm box. The schedule object from the arguments is turned into string-based TimeSection
 * cells. One day is shown at a time in six rows. Edits stay in the row views until the user
 * switches day or saves. Pickers are opened by posting BundleEvents, and their answers come back
 * through onMessageEvent. Saving writes every cell back into the same schedule object, runs
 * AlarmBoxSaveTask and, on success, posts that object back and leaves the screen.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.task.AlarmBoxSaveTask;
import com.mm.data.AlarmBoxSource;

import java.util.ArrayList;

public class LocalDeviceAlarmBoxConfigPeriodSettingFragment_pad extends BaseMvpFragment implements AlarmBoxSaveTask.SaveCallback {

    /**
     * The four id tables are read in parallel by initView, so entry i of each belongs to row i;
     * all four need six entries in the same order.
     */
    private static final int[] detectTimeLayoutIds = {
            R.id.detect_time1_layout,
            R.id.detect_time2_layout,
            R.id.detect_time3_layout,
            R.id.detect_time4_layout,
            R.id.detect_time5_layout,
            R.id.detect_time6_layout,

    };

    private static final int[] detectTimeIds = {
            R.id.detect_time1,
            R.id.detect_time2,
            R.id.detect_time3,
            R.id.detect_time4,
            R.id.detect_time5,
            R.id.detect_time6,

    };

    private static final int[] detectTimeTextIds = {
            R.id.detect_time1_text,
            R.id.detect_time2_text,
            R.id.detect_time3_text,
            R.id.detect_time4_text,
            R.id.detect_time5_text,
            R.id.detect_time6_text,
    };

    private static final int[] detectTimeCheckIds = {
            R.id.detect_time1_check,
            R.id.detect_time2_check,
            R.id.detect_time3_check,
            R.id.detect_time4_check,
            R.id.detect_time5_check,
            R.id.detect_time6_check
    };

    /**
     * Day indexes that the shown day's sections are copied to on save; null when no copy target
     * has been picked.
     */
    private ArrayList<Integer> selectedDays;

    /**
     * One schedule cell as text: enabled is "1" or "0", and timeRange is "HH:MM:SS-HH:MM:SS",
     * which is the only shape saveSettings can parse back.
     */
    private static class TimeSection {
        public String enabled = "0";
        public String timeRange = null;
    }

    private AlarmBoxSource device;
    private NET_CFG_ARMSCHEDULE_INFO armScheduleInfo;

    private View rootView;

    private View detectDateLayout;
    private TextView detectDateText;
    private View detectCopyLayout;
    private TextView detectCopyText;

    private String[] weekShortNames;
    private int selectedDayIndex;

    /**
     * Indexed [day][section]; filled only by loadSections, so every cell is non-null after
     * initData.
     */
    private TimeSection sections[][] = new TimeSection[7][6];

    private View[] timeLayouts = new View[6];
    private TextView[] timeTexts = new TextView[6];
    private TextView[] titleTexts = new TextView[6];
    private ImageView[] enableSwitches = new ImageView[6];

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(View parent) {
        TextView title = (TextView) parent.findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView back = (ImageView) parent.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        ImageView save = (ImageView) parent.findViewById(R.id.title_right_image);
        save.setBackgroundResource(R.drawable.title_save_btn);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });

        detectDateText = (TextView) parent.findViewById(R.id.detect_date);

        detectDateLayout = parent.findViewById(R.id.detect_date_layout);
        detectDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUsefulDayPicker(selectedDayIndex);
            }
        });

        detectCopyText = (TextView) parent.findViewById(R.id.detect_copy);

        detectCopyLayout = parent.findViewById(R.id.detect_copy_layout);
        detectCopyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCopyPicker(selectedDayIndex);
            }
        });

        // Each row's switch keeps its state in the view tag as "on" or "off", with setSelected
        // drawing it; saveSettings and onMessageEvent read only the tag.
        for (int i = 0; i < 6; ++i) {
            timeLayouts[i] = parent.findViewById(detectTimeLayoutIds[i]);
            timeTexts[i] = (TextView) parent.findViewById(detectTimeIds[i]);
            titleTexts[i] = (TextView) parent.findViewById(detectTimeTextIds[i]);
            enableSwitches[i] = (ImageView) parent.findViewById(detectTimeCheckIds[i]);
            enableSwitches[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSwitch((ImageView) view);
                }
            });
            // Appends the row number to the layout's own title text. This runs once per inflated
            // rootView, since onCreateView calls initView only on first inflation.
            titleTexts[i].setText(titleTexts[i].getText() + " " + (i + 1));

            // A final copy of i, so each click listener opens the picker for its own row.
            final int index = i;
            timeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String time = timeTexts[index].getText().toString();
                    openTimeSetting(index, time);
                }
            });
        }
    }

    /**
     * Sends the row index and its shown time to the time picker; the picker's
     * "date_setting_action" reply carries the index back so onMessageEvent updates the same row.
     */
    private void openTimeSetting(int index, String time) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("time", time);
        args.putString("action_flag", "modify_alarmbox_date_flag");
        args.putString("device_manager_3page_flag_key", "device_manager_teleconfig_date_setting_fragment_flag");
        BundleEvent action = new BundleEvent("device_manager_3page_action", args);
        action.post();
    }

    /**
     * Flips the tag and selection together; the tag must already be "on" or "off", which
     * setSwitchState sets for every row during initData.
     */
    private void toggleSwitch(ImageView iv) {
        if (iv.getTag().equals("off")) {
            iv.setTag("on");
            iv.setSelected(true);
        } else {
            iv.setTag("off");
            iv.setSelected(false);
        }
    }

    private void setSwitchState(ImageView iv, String bEnable) {
        if (bEnable.equals("1")) {
            iv.setTag("on");
            iv.setSelected(true);
        } else {
            iv.setTag("off");
            iv.setSelected(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewDestroyed = false;
        // A kept rootView is detached from its old parent and returned without running initView or
        // initData again. This keeps unsaved edits when the fragment comes back from the back
        // stack.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.alarmbox_config_period_setting_pad, container, false);
            // initView must run before initData, because initData's showDay writes into the row
            // views that initView looks up.
            initView(rootView);
            initData();
        }

        return rootView;
    }

    private void loadSections() {
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 6; ++j) {
                TimeSection section = new TimeSection();
                section.enabled = String.valueOf(armScheduleInfo.stuTimeSection[i][j].bEnable);
                // Each number is zero-padded to two digits, so a 7:05:00 to 18:30:00 section
                // becomes "07:05:00-18:30:00".
                section.timeRange = (String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iBeginHour) + ":" + String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iBeginMin) + ":" + String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iBeginSec)
                        + "-" + String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iEndHour) + ":" + String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iEndMin) + ":" + String.format("%02d", armScheduleInfo.stuTimeSection[i][j].iEndSec));
                sections[i][j] = section;
            }
        }
    }

    /**
     * Shows the stored cells of one day only; it does not save what the rows showed before, so
     * callers must store those edits first.
     */
    private void showDay(int day) {
        detectDateText.setText(weekShortNames[day]);
        TimeSection[] daySections = sections[day];
        for (int i = 0; i < 6; ++i) {
            setSwitchState(enableSwitches[i], daySections[i].enabled);
            timeTexts[i].setText(daySections[i].timeRange);
        }
    }

    private void saveSettings() {
        // Saves the rows currently shown into their day first; without this step, edits made since
        // the last day switch would be lost.
        TimeSection[] daySec = sections[selectedDayIndex];
        for (int i = 0; i < 6; ++i) {
            if (enableSwitches[i].getTag().equals("on")) {
                daySec[i].enabled = "1";
            } else {
                daySec[i].enabled = "0";
            }
            daySec[i].timeRange = timeTexts[i].getText().toString();
        }

        // Copy the current day's sections to the days chosen for copying
        if (selectedDays != null) {
            for (Integer selectedDay : selectedDays) {
                int sel = selectedDay;
                // The source day is skipped. Values are copied field by field rather than sharing
                // TimeSection objects, so the days stay independent afterwards.
                if (sel != selectedDayIndex) {
                    TimeSection[] sec = sections[sel];
                    for (int j = 0; j < 6; ++j) {
                        sec[j].enabled = daySec[j].enabled;
                        sec[j].timeRange = daySec[j].timeRange;
                    }
                }
            }
        }

        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 6; ++j) {
                TimeSection sec = sections[i][j];
                armScheduleInfo.stuTimeSection[i][j].bEnable = Integer.valueOf(sec.enabled);
                // Parses the text form back. For example, "08:00:00-17:30:00" splits into
                // "08:00:00" and "17:30:00", and then into hour 8, minute 0, second 0 and so on.
                // The leading zeros are dropped by Integer.valueOf.
                String[] times = sec.timeRange.split("-");
                String[] sTime = times[0].split(":");
                String[] eTime = times[1].split(":");
                armScheduleInfo.stuTimeSection[i][j].iBeginHour = Integer.valueOf(sTime[0]);
                armScheduleInfo.stuTimeSection[i][j].iBeginMin = Integer.valueOf(sTime[1]);
                armScheduleInfo.stuTimeSection[i][j].iBeginSec = Integer.valueOf(sTime[2]);

                armScheduleInfo.stuTimeSection[i][j].iEndHour = Integer.valueOf(eTime[0]);
                armScheduleInfo.stuTimeSection[i][j].iEndMin = Integer.valueOf(eTime[1]);
                armScheduleInfo.stuTimeSection[i][j].iEndSec = Integer.valueOf(eTime[2]);
            }
        }
        // The dialog stays up until onSaveResult dismisses it.
        showProgressDialog(getString(R.string.common_msg_wait), false);
        AlarmBoxSaveTask saveTask = new AlarmBoxSaveTask(device, this, armScheduleInfo);
        saveTask.execute(new String[0]);
    }

    /**
     * Passes the current day as the only preselected entry. The picker answers with
     * "modify_alarmbox_usefulday_flag" and the chosen day under "channelNum".
     */
    private void openUsefulDayPicker(int from) {
        ArrayList<Integer> days = new ArrayList<Integer>();
        days.add(from);

        Bundle args = new Bundle();
        args.putIntegerArrayList("usefulDays", days);
        args.putInt("type", 1);
        args.putString("action_flag", "modify_alarmbox_usefulday_flag");
        args.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        BundleEvent action = new BundleEvent("device_manager_3page_action", args);
        action.post();
    }

    /**
     * Asks for copy targets for day from; the answer arrives under "modify_alarmbox_weekday_flag"
     * as the list "usefulDays".
     */
    private void openCopyPicker(int from) {
        Bundle args = new Bundle();
        args.putInt("index", from);
        args.putInt("type", 3);
        args.putString("action_flag", "modify_alarmbox_weekday_flag");
        args.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        BundleEvent action = new BundleEvent("device_manager_3page_action", args);
        action.post();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof BundleEvent) {
            if ("weekday_choose_action".equals(event.getAction())) {
                Bundle data = ((BundleEvent) event).getBundle();
                if ("modify_alarmbox_usefulday_flag".equals(data.getString("action_flag"))) {
                    // Stores the shown day's edits before switching, because showDay would
                    // otherwise overwrite the rows with the old stored values.
                    TimeSection[] shown = sections[selectedDayIndex];
                    for (int i = 0; i < 6; ++i) {
                        shown[i].enabled = enableSwitches[i].getTag().equals("on") ? "1" : "0";
                        shown[i].timeRange = timeTexts[i].getText().toString();
                    }
                    // Falls back to day 0 when the answer has no "channelNum". The copy targets
                    // are then cleared, because they were picked for the previous day.
                    selectedDayIndex = data.getInt("channelNum", 0);
                    detectDateText.setText(weekShortNames[selectedDayIndex]);
                    detectCopyText.setText("");
                    selectedDays = null;
                    showDay(selectedDayIndex);
                } else if ("modify_alarmbox_weekday_flag".equals(data.getString("action_flag"))) {
                    selectedDays = data.getIntegerArrayList("usefulDays");
                    StringBuffer sb = new StringBuffer();
                    // Shows each target's short name followed by a space; for indexes 1 and 3, the
                    // text is entry 1, a space, entry 3 and a trailing space.
                    for (Integer selectedDay : selectedDays) {
                        int sel = selectedDay;
                        sb.append(weekShortNames[sel] + " ");
                    }
                    detectCopyText.setText(sb.toString());
                }
            } else if ("date_setting_action".equals(event.getAction())) {
                Bundle data = ((BundleEvent) event).getBundle();
                if ("modify_alarmbox_date_flag".equals(data.getString("action_flag"))) {
                    // Index defaults to 0. Picking a time also turns that row's switch on.
                    int index = data.getInt("index", 0);
                    String time = data.getString("time");
                    timeTexts[index].setText(time);
                    setSwitchState(enableSwitches[index], "1");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // Both arguments must be present; loadSections reads armScheduleInfo straight away.
        device = (AlarmBoxSource) getArguments().getSerializable("device");
        armScheduleInfo = (NET_CFG_ARMSCHEDULE_INFO) getArguments().getSerializable("time");
        loadSections();

        weekShortNames = getResources().getStringArray(R.array.week_short);
        selectedDayIndex = 0;
        // weekShortNames has to be loaded first, because showDay indexes it by day.
        showDay(selectedDayIndex);
    }

    @Override
    public void onSaveResult(int result) {
        dismissProgressDialog();
        // Zero counts as success. The edited schedule object is posted under "time" for other
        // listeners. Any other result is turned into a message by ErrorMessages, and the user
        // stays on the screen to retry.
        if (result == 0) {
            Bundle data = new Bundle();
            data.putSerializable("time", armScheduleInfo);
            new BundleEvent("modify_alarmbox_config_period_action", data).post();
            getFragmentManager().popBackStack();
        } else {
            showToast(ErrorMessages.getErrorMessage(result, getActivity()), 0);
        }
    }
}
