/*
 * Edits a week of detection periods, 7 days of 6 periods each, that arrive as a flat list of 42
 * strings of the form "<enabled> <start>-<end>". initData parses the arguments into timeSlots and
 * shows day 0, and the user then edits that day's rows in the views. The time picker, day picker
 * and copy picker are opened by posting ActionEvents, and their answers come back through
 * onMessageEvent. The views hold the shown day's unsaved edits until they are written back into
 * timeSlots, either on a day change or in save. save also copies the day to any chosen days,
 * flattens the week back into 42 strings in the same order, posts them and pops the back stack.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;

public class DetectSettingFragment_pad extends BaseMvpFragment {

    /**
     * These four id arrays are indexed by period 0-5, and initViews takes entry i of each to wire
     * up row i.
     */
    private static final int[] timeLayoutIds = new int[] {
            R.id.detect_time1_layout,
            R.id.detect_time2_layout,
            R.id.detect_time3_layout,
            R.id.detect_time4_layout,
            R.id.detect_time5_layout,
            R.id.detect_time6_layout };
    private static final int[] timeIds = new int[] {
            R.id.detect_time1,
            R.id.detect_time2,
            R.id.detect_time3,
            R.id.detect_time4,
            R.id.detect_time5,
            R.id.detect_time6 };
    private static final int[] timeTextIds = new int[] {
            R.id.detect_time1_text,
            R.id.detect_time2_text,
            R.id.detect_time3_text,
            R.id.detect_time4_text,
            R.id.detect_time5_text,
            R.id.detect_time6_text };
    private static final int[] timeCheckIds = new int[] {
            R.id.detect_time1_check,
            R.id.detect_time2_check,
            R.id.detect_time3_check,
            R.id.detect_time4_check,
            R.id.detect_time5_check,
            R.id.detect_time6_check };

    private TextView detectDate, detectCopy;
    private View detectDateLayout, detectCopyLayout;
    /**
     * Sized 6 to match the id arrays, and filled in initViews before any other method reads them.
     */
    private View[] timeLayouts = new View[6];
    private TextView[] timeValues = new TextView[6];
    private TextView[] timeLabels = new TextView[6];
    private ImageView[] timeChecks = new ImageView[6];

    /**
     * One period of one day. enabled counts as on only when it is exactly "1", and timeRange is
     * the "start-end" text shown in the row.
     */
    private static class TimeSlot {
        public String enabled = "0"; // 0-禁用 1-启用
        public String timeRange = null;
    }

    private View rootView;

    // 7 days, 6 time periods per day
    private TimeSlot[][] timeSlots = new TimeSlot[7][6];

    /**
     * Day indexes picked in the copy picker that receive the shown day's periods on save. Null
     * means no copy, and it is reset to null when the shown day changes.
     */
    private ArrayList<Integer> usefulDays;

    private String[] weekNames;
    /**
     * Day currently bound to the views, 0-6, used to index both weekNames and timeSlots.
     */
    private int selectedIndex;

    /**
     * Only pushes the model into the views. The day picker reply first writes the shown day back
     * into timeSlots, and save() does the same for the shown day.
     */
    private void showDay(int index) {
        detectDate.setText(weekNames[index]);
        TimeSlot[] times = timeSlots[index];
        // Every slot of the day must already hold a TimeSlot from parseTimeSlots.
        for (int i = 0; i < 6; i++) {
            setSwitch(timeChecks[i], times[i].enabled);
            timeValues[i].setText(times[i].timeRange);
        }
    }

    /**
     * The picker answers with date_setting_action and the same action_flag, and onMessageEvent
     * uses the returned index to put the new text into this row.
     */
    private void openTimePicker(int index, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putString("time", text);
        bundle.putString("action_flag", "modify_detect_setting_date_flag");
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_date_setting_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * The tag ("on"/"off") is what save and the day-change handler read back. The selected state
     * drives how the switch is drawn, so both are always set together.
     */
    private void toggleSwitch(ImageView view) {
        if (view.getTag().equals("off")) {
            view.setTag("on");
            view.setSelected(true);
        } else {
            view.setTag("off");
            view.setSelected(false);
        }
    }

    /**
     * Only the exact string "1" switches on; "0" or any other value gives off.
     */
    private void setSwitch(ImageView view, String tag) {
        if (tag.equals("1")) {
            view.setTag("on");
            view.setSelected(true);
        } else {
            view.setTag("off");
            view.setSelected(false);
        }
    }

    /**
     * The entry for day i, period j sits at i*6+j, so day 2, period 3 is entry 15. The list needs
     * at least 42 entries, each with one space between the flag and the range. A null list leaves
     * timeSlots unfilled.
     */
    private void parseTimeSlots(ArrayList<String> timeStrings) {
        if (null != timeStrings) {
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String str = timeStrings.get(i * 6 + j);
                    TimeSlot slot = new TimeSlot();
                    String[] times = str.split(" ");
                    slot.enabled = times[0];
                    String[] time = times[1].split("-");
                    // an end time of 24:00:00 is shown as 23:59:59
                    if (time[1] != null && "24:00:00".equals(time[1])) {
                        slot.timeRange = time[0] + "-23:59:59";
                    } else {
                        slot.timeRange = times[1];
                    }
                    timeSlots[i][j] = slot;
                }
            }
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Type 1 is the picker's single-day mode, with the current day preselected. The answer carries
     * the chosen day as channelNum under modify_detect_setting_usefulday_flag.
     */
    private void openDayPicker(int index) {
        ArrayList<Integer> selectedDays = new ArrayList<Integer>();
        selectedDays.add(index);

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("usefulDays", selectedDays);
        bundle.putInt("type", 1);
        bundle.putString("action_flag", "modify_detect_setting_usefulday_flag");
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    private void save() {
        // The shown day is first updated from the views, because edits made since the last day
        // change live only there.
        TimeSlot[] times = timeSlots[selectedIndex];
        for (int i = 0; i < 6; i++) {
            if (timeChecks[i].getTag().equals("on")) {
                times[i].enabled = "1";
            } else {
                times[i].enabled = "0";
            }
            times[i].timeRange = timeValues[i].getText().toString();
        }

        // copy the current day's settings to the other chosen days
        if (null != usefulDays) {
            for (Integer index : usefulDays) {
                // The source day is skipped. Values are copied field by field, so each day keeps
                // its own TimeSlot objects and later edits to one day do not leak into another.
                if (index != selectedIndex) {
                    TimeSlot[] settings = timeSlots[index];
                    for (int j = 0; j < 6; j++) {
                        settings[j].enabled = times[j].enabled;
                        settings[j].timeRange = times[j].timeRange;
                    }
                }
            }
        }

        // The flat list is rebuilt in the same day-major order that parseTimeSlots reads, for
        // example "1 08:00:00-23:59:59", so the receiver can parse it the same way.
        ArrayList<String> timeStrings = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                TimeSlot slot = timeSlots[i][j];
                StringBuilder sb = new StringBuilder(slot.enabled);
                sb.append(" ");
                sb.append(slot.timeRange);
                timeStrings.add(sb.toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", timeStrings);
        // DetectShowFragment_pad reloads its display when it receives this action.
        new ActionEvent("modify_detect_setting_time_action", bundle).post();

        goBack();
    }

    /**
     * Type 3 is the multi-day mode that always keeps the current day selected. The answer arrives
     * as modify_detect_setting_weekday_flag with a usefulDays list.
     */
    private void openCopyPicker(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("type", 3);
        bundle.putString("action_flag", "modify_detect_setting_weekday_flag");
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Must run before initData, because showDay writes into the views found here.
     */
    protected void initViews(View view) {
        TextView title = (TextView)view.findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView leftBtn = (ImageView)view.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });
        ImageView rightBtn = (ImageView)view.findViewById(R.id.title_right_image);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                save();
            }
        });

        detectDate = (TextView)view.findViewById(R.id.detect_date);
        detectDateLayout = view.findViewById(R.id.detect_date_layout);
        detectDateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openDayPicker(selectedIndex);
            }
        });

        detectCopy = (TextView)view.findViewById(R.id.detect_copy);
        detectCopyLayout = view.findViewById(R.id.detect_copy_layout);
        detectCopyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCopyPicker(selectedIndex);
            }
        });

        for (int i = 0; i < 6; i++) {
            timeLayouts[i] = view.findViewById(timeLayoutIds[i]);
            timeValues[i] = (TextView)view.findViewById(timeIds[i]);
            timeLabels[i] = (TextView)view.findViewById(timeTextIds[i]);
            timeChecks[i] = (ImageView)view.findViewById(timeCheckIds[i]);
            timeChecks[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSwitch((ImageView)v);
                }
            });

            // The period number is appended to the layout's label text, so row i=1 reads "<label>
            // 2".
            String str = timeLabels[i].getText() + " " + (i + 1);
            timeLabels[i].setText(str);

            // Final copy of i, so each row's listener opens the picker for its own period.
            final int index = i;
            timeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = timeValues[index].getText().toString();
                    openTimePicker(index, text);
                }
            });
        }
    }

    @Override
    protected void initData() {
        // The opening screen is expected to supply arguments holding the "time" list.
        ArrayList<String> timeStrings = getArguments().getStringArrayList("time");
        parseTimeSlots(timeStrings);

        weekNames = getResources().getStringArray(R.array.week_short);
        // Editing always starts on the first day of the week_short array.
        selectedIndex = 0;
        showDay(selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isPrepared = false;
        // The first inflated view is kept and reused when the view is recreated, for example after
        // returning from a picker. It is detached from its old parent so it can be added again.
        // Because initViews and initData run only on first inflation, edits and state survive the
        // trip to a picker.
        if (rootView != null) {
            ViewGroup viewParent = (ViewGroup)rootView.getParent();
            if (viewParent != null) {
                viewParent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.detect_setting_pad, container, false);
            initViews(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            // Both weekday picker answers share this action and are told apart by the action_flag
            // this fragment sent.
            if ("weekday_choose_action".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent)event).getBundle();
                if ("modify_detect_setting_weekday_flag".equals(bundle.getString("action_flag"))) {
                    // For usefulDays [0, 2] the label becomes the names of days 0 and 2 in that
                    // order, each followed by a space.
                    usefulDays = bundle.getIntegerArrayList("usefulDays");
                    StringBuffer sb = new StringBuffer();
                    for (Integer index : usefulDays) {
                        sb.append(weekNames[index] + " ");
                    }
                    detectCopy.setText(sb.toString());
                } else if ("modify_detect_setting_usefulday_flag".equals(bundle.getString("action_flag"))) {
                    // Day picker reply. The shown day's edits are kept, the day comes back as
                    // "channelNum", defaulting to 0, then the copy choice (usefulDays and its
                    // label) is cleared and that day's stored periods are shown.
                    TimeSlot[] shown = timeSlots[selectedIndex];
                    for (int i = 0; i < 6; i++) {
                        shown[i].enabled = timeChecks[i].getTag().equals("on") ? "1" : "0";
                        shown[i].timeRange = timeValues[i].getText().toString();
                    }
                    selectedIndex = bundle.getInt("channelNum",0);
                    usefulDays = null;
                    detectDate.setText(weekNames[selectedIndex]);
                    detectCopy.setText("");
                    showDay(selectedIndex);
                }
            }else if ("date_setting_action".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent)event).getBundle();
                if ("modify_detect_setting_date_flag".equals(bundle.getString("action_flag"))) {
                    // Index defaults to 0 if missing, and selects the row whose text is replaced.
                    int index = bundle.getInt("index", 0);
                    String slot = bundle.getString("time");
                    timeValues[index].setText(slot);
                    // Picking a time also enables that period.
                    setSwitch(timeChecks[index], "1");
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
