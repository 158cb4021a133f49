/*
 * Edits a weekly recording schedule one day-row at a time: six time sections, each with begin and
 * end times and three recording-type checkboxes. channel holds the row being edited, labelled from
 * the week_short array, and usefulDays holds the rows chosen as copy targets. Every checkbox
 * toggle or time change is written into recordInfo for the current row, and copyToUsefulDays then
 * duplicates that row into each target row. Picker results arrive through onMessageEvent or
 * onActivityResult. The save button sends recordInfo to the device, while the back button posts it
 * back to the view page and pops.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.TimeSectionFormatter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.config.record.RecordConfigManager;
import com.mm.buss.config.record.SaveConfigContract;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;

public class RecordPlanSettingFragment_pad extends BaseMvpFragment implements SaveConfigContract.SaveConfigCallback {
    /**
     * These id tables run in parallel, one entry per time section. Index i in each one refers to
     * section i of the current row, and initViews walks them all together.
     */
    private static final int[] layoutIds = {R.id.detect_time1_layout, R.id.detect_time2_layout,
            R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout,
            R.id.detect_time6_layout};
    private static final int[] timeIds = {R.id.detect_time1, R.id.detect_time2, R.id.detect_time3,
            R.id.detect_time4, R.id.detect_time5, R.id.detect_time6};
    private static final int[] timeTextIds = {R.id.detect_time1_text, R.id.detect_time2_text, R.id.detect_time3_text,
            R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text};
    private static final int[] normalCheckIds = {R.id.time1_normal, R.id.time2_normal, R.id.time3_normal,
            R.id.time4_normal, R.id.time5_normal, R.id.time6_normal};
    private static final int[] motionCheckIds = {R.id.time1_motion, R.id.time2_motion, R.id.time3_motion,
            R.id.time4_motion, R.id.time5_motion, R.id.time6_motion};
    private static final int[] alarmCheckIds = {R.id.time1_alarm, R.id.time2_alarm, R.id.time3_alarm,
            R.id.time4_alarm, R.id.time5_alarm, R.id.time6_alarm};
    /**
     * Holds weekday names from week_short. Its index matches the first index of stuTimeSection.
     */
    private String[] channelNames;
    private CFG_RECORD_INFO recordInfo;
    private TextView dateText;
    private RelativeLayout dateLayout;
    private View copyLayout;
    private TextView copyText;
    private DeviceInfo deviceInfo;
    /**
     * Device channel the record belongs to. It is taken from the arguments and sent with the save,
     * and it is separate from channel.
     */
    private int channelNum;
    /**
     * Row indices that copyToUsefulDays overwrites with the current row. It is null until a copy
     * selection arrives and is cleared whenever the current row changes.
     */
    private ArrayList<Integer> usefulDays;
    /**
     * Row of recordInfo.stuTimeSection being edited. It is also the index into channelNames used
     * for the row's label.
     */
    private int channel;
    private View rootView;
    private View[] timeLayouts = new View[6];
    private TextView[] timeTexts = new TextView[6];
    private TextView[] timeLabels = new TextView[6];
    private TextView[] normalChecks = new TextView[6];
    private TextView[] motionChecks = new TextView[6];
    private TextView[] alarmChecks = new TextView[6];
    private ProgressDialog progressDialog;

    /**
     * 应用时间段
     */
    private void applySection(int index, CFG_TIME_SECTION section) {
        // Reads only the three type bits, with the same mapping as the view page's buildSlot: 4 is
        // normal, 1 is motion, 2 is alarm.
        setCheck(normalChecks[index], (section.dwRecordMask & 0x00000004) != 0);
        setCheck(motionChecks[index], (section.dwRecordMask & 0x00000001) != 0);
        setCheck(alarmChecks[index], (section.dwRecordMask & 0x00000002) != 0);
    }

    /**
     * 设置对应时间
     */
    private void setTimeRange(int number, String timeStr) {
        // Expects the form H:M:S-H:M:S. For example, "08:00:00-17:30:00" gives begin 8:0:0 and end
        // 17:30:0. A string without "-" or with fewer than three fields on either side throws.
        String[] times = timeStr.split("-");
        String[] beginTime = times[0].split(":");
        String[] endTime = times[1].split(":");
        // Writes only the current row. Other rows change only when copyToUsefulDays runs
        // afterwards.
        recordInfo.stuTimeSection[channel][number].nBeginHour = Integer.valueOf(beginTime[0]);
        recordInfo.stuTimeSection[channel][number].nBeginMin = Integer.valueOf(beginTime[1]);
        recordInfo.stuTimeSection[channel][number].nBeginSec = Integer.valueOf(beginTime[2]);
        recordInfo.stuTimeSection[channel][number].nEndHour = Integer.valueOf(endTime[0]);
        recordInfo.stuTimeSection[channel][number].nEndMin = Integer.valueOf(endTime[1]);
        recordInfo.stuTimeSection[channel][number].nEndSec = Integer.valueOf(endTime[2]);
    }

    private void toggleCheck(TextView view) {
        // The state lives in the view's tag, so setCheck must already have run on this view.
        // showChannel in loadArguments ensures that; an untagged view would throw here.
        setCheck(view, view.getTag().equals("off"));
    }

    /**
     * 是否选中
     */
    private void setCheck(TextView view, boolean isChecked) {
        // The "on"/"off" tag is the state read by toggleCheck and updateRecordMask. The drawable
        // only displays it.
        int imgResId;
        if (isChecked) {
            view.setTag("on");
            imgResId = R.drawable.common_body_check_h;
        } else {
            view.setTag("off");
            imgResId = R.drawable.common_body_check_n;
        }
        view.setCompoundDrawablesWithIntrinsicBounds(imgResId, 0, 0, 0);
    }

    /**
     * Sends the section index and its displayed time to the time picker. onMessageEvent accepts
     * date_setting_action events carrying this flag and applies the time to that index.
     */
    private void openTimePicker(int index,String currentTime) {
        Bundle data = new Bundle();
        data.putInt("index", index);
        data.putSerializable("time",currentTime);//起止时间时间字符串
        data.putString("action_flag", "record_plan_setting_flag");
        data.putString("device_manager_3page_flag_key", "device_manager_teleconfig_date_setting_fragment_flag");
        new ActionEvent("device_manager_3page_action", data).post();
    }

    /**
     * Posts the same record object, with all edits made so far, back to the view page for display.
     * Writing to the device happens only through saveConfig.
     */
    private void saveAndReturn() {
        Bundle data = new Bundle();
        data.putSerializable("time", this.recordInfo);
        new ActionEvent("modify_remote_config_record_plan_action", data).post();
        getFragmentManager().popBackStack();
    }

    /**
     * Redraws the label, checkboxes and time texts from one row. It leaves usefulDays untouched,
     * so callers clear it themselves.
     */
    private void showChannel(int channel) {
        dateText.setText(channelNames[channel]);
        CFG_TIME_SECTION[] timeSections = recordInfo.stuTimeSection[channel];
        for (int i = 0; i < 6; i++) {
            applySection(i, timeSections[i]);
            // This formatted text is what openTimePicker later passes as the current time.
            timeTexts[i].setText(TimeSectionFormatter.format(timeSections[i]));
        }
    }

    /**
     * Sends the whole record for channelNum, covering all rows including copied ones. The outcome
     * arrives in onSaveResult.
     */
    private void saveConfig() {
        showLoading(R.string.common_msg_save_cfg,false);
        RecordConfigManager.getInstance().setRecordConfig(this.deviceInfo, this.channelNum, this.recordInfo, this);
    }

    /**
     * Sets or clears each of the three type bits from the checkbox tags and leaves the other bits
     * alone. For example, mask 0x9 with motion off, alarm on and normal on: clearing 1 gives 0x8,
     * setting 2 gives 0xA, setting 4 gives 0xE.
     */
    private void updateRecordMask(int time) {
        boolean isNormal = normalChecks[time].getTag().equals("on");
        boolean isMotion = motionChecks[time].getTag().equals("on");
        boolean isAlarm = alarmChecks[time].getTag().equals("on");
        CFG_TIME_SECTION timeSection = recordInfo.stuTimeSection[channel][time];
        timeSection.dwRecordMask = (isMotion ? timeSection.dwRecordMask | 0x00000001 : timeSection.dwRecordMask & ~0x00000001);
        timeSection.dwRecordMask = (isAlarm ? timeSection.dwRecordMask | 0x00000002 : timeSection.dwRecordMask & ~0x00000002);
        timeSection.dwRecordMask = (isNormal ? timeSection.dwRecordMask | 0x00000004 : timeSection.dwRecordMask & ~0x00000004);
    }

    /**
     * For each target row other than the current one, copies the mask and the six time fields of
     * all six sections. It does nothing when usefulDays is null or empty. Fields are copied one by
     * one, so each row keeps its own section objects, and later edits reach targets only through
     * the next copy.
     */
    private void copyToUsefulDays() {
        if (this.usefulDays != null) {
            for (int i = 0; i < usefulDays.size(); i++) {
                if (usefulDays.get(i) != channel) {
                    for (int j = 0; j < 6; j++) {
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].dwRecordMask =
                                recordInfo.stuTimeSection[channel][j].dwRecordMask;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nBeginHour =
                                recordInfo.stuTimeSection[channel][j].nBeginHour;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nBeginMin =
                                recordInfo.stuTimeSection[channel][j].nBeginMin;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nBeginSec =
                                recordInfo.stuTimeSection[channel][j].nBeginSec;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nEndHour =
                                recordInfo.stuTimeSection[channel][j].nEndHour;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nEndMin =
                                recordInfo.stuTimeSection[channel][j].nEndMin;
                        recordInfo.stuTimeSection[usefulDays.get(i)][j].nEndSec =
                                recordInfo.stuTimeSection[channel][j].nEndSec;
                    }
                }
            }
        }
    }

    /**
     * Opens the weekday chooser in mode 1 with the current row preselected. A
     * weekday_choose_action carrying this flag is treated in onMessageEvent as switching the
     * current row to its channelNum.
     */
    private void openDayPicker(int channel) {
        ArrayList<Integer> temp = new ArrayList<Integer>();
        temp.add(Integer.valueOf(channel));
        Bundle data = new Bundle();
        data.putIntegerArrayList("usefulDays", temp);
        data.putInt("type", 1);
        data.putString("action_flag", "record_plan_setting_userfulday_flag");
        data.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        new ActionEvent("device_manager_3page_action", data).post();
    }

    private void dismissProgress() {
        // Dismisses only a dialog that is showing, then drops the reference so repeated calls do
        // nothing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Opens the weekday chooser in mode 3 with the current row as index. A returned event with
     * this flag makes its usefulDays list the copy targets.
     */
    private void openWeekdayPicker(int channel) {
        Bundle data = new Bundle();
        data.putInt("index", channel);
        data.putInt("type", 3);
        data.putString("action_flag", "record_plan_setting_weekday_flag");
        data.putString("device_manager_3page_flag_key", "device_manager_teleconfig_weekday_choose_fragment_flag");
        new ActionEvent("device_manager_3page_action", data).post();
    }

    @Override
    public void onSaveResult(int result) {
        // Success shows a toast, one specific result code gets a permission message, and any other
        // code gets a generic error. The loading dialog is hidden in every case.
        if (result == 0)
            showToast(R.string.common_msg_save_cfg_success);
        else if (result == -2147483623)
            showMessage(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(20003, getActivity()),0);
        else
            showMessage(ErrorMessages.getErrorMessage(20004, getActivity()),0);
        hideLoading();
    }

    protected void initViews(View contenView) {
        ((TextView) contenView.findViewById(R.id.title_center))
                .setText(R.string.remote_record);

        ImageView imageLeft = (ImageView) contenView
                .findViewById(R.id.title_left_image);
        imageLeft.setBackgroundResource(R.drawable.title_btn_back);
        imageLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        });

        ImageView imageRight = (ImageView) contenView.findViewById(R.id.title_right_image);
        imageRight.setBackgroundResource(R.drawable.title_save_btn);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        dateText = ((TextView) contenView.findViewById(R.id.detect_date));
        dateLayout = ((RelativeLayout) contenView.findViewById(R.id.detect_date_layout));
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecordPlanSettingFragment_pad.this.openDayPicker(channel);
            }
        });
        copyText = ((TextView) contenView.findViewById(R.id.detect_copy));
        copyLayout = contenView.findViewById(R.id.detect_copy_layout);
        copyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecordPlanSettingFragment_pad.this.openWeekdayPicker(channel);
            }
        });

        // time is a final copy of i, so each listener keeps its own section index.
        for (int i = 0; i < timeIds.length; i++) {
            final int time = i;
            timeLayouts[i] = contenView.findViewById(layoutIds[i]);
            timeTexts[i] = ((TextView) contenView.findViewById(timeIds[i]));
            timeLabels[i] = ((TextView) contenView.findViewById(timeTextIds[i]));
            normalChecks[i] = ((TextView) contenView.findViewById(normalCheckIds[i]));
            motionChecks[i] = ((TextView) contenView.findViewById(motionCheckIds[i]));
            alarmChecks[i] = ((TextView) contenView.findViewById(alarmCheckIds[i]));

            normalChecks[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The order matters: the toggle updates the tag first, updateRecordMask then
                    // reads the new state, and the copy propagates it to the target rows.
                    RecordPlanSettingFragment_pad.this.toggleCheck((TextView) v);
                    RecordPlanSettingFragment_pad.this.updateRecordMask(time);
                    RecordPlanSettingFragment_pad.this.copyToUsefulDays();
                }
            });
            motionChecks[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RecordPlanSettingFragment_pad.this.toggleCheck((TextView) v);
                    RecordPlanSettingFragment_pad.this.updateRecordMask(time);
                    RecordPlanSettingFragment_pad.this.copyToUsefulDays();
                }
            });
            alarmChecks[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RecordPlanSettingFragment_pad.this.toggleCheck((TextView) v);
                    RecordPlanSettingFragment_pad.this.updateRecordMask(time);
                    RecordPlanSettingFragment_pad.this.copyToUsefulDays();
                }
            });
            // Appends the section number 1 to 6 to the label text. initViews runs once per
            // inflated root, so the number is not appended twice.
            timeLabels[i].setText(timeLabels[i].getText() + " " + (i + 1));
            timeLayouts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String currentTime =timeTexts[time].getText().toString();
                    RecordPlanSettingFragment_pad.this.openTimePicker(time,currentTime);
                    RecordPlanSettingFragment_pad.this.copyToUsefulDays();
                }
            });
        }
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            // Code 100 switches rows, 101 sets copy targets and 102 applies a picked time. Each
            // one mirrors the matching branch in onMessageEvent.
            case 100:
                channel = data.getIntExtra("channelNum", 0);
                dateText.setText(channelNames[channel]);
                copyText.setText("");
                showChannel(channel);
                // Copy targets chosen for the old row are dropped when the row changes.
                if (usefulDays != null) {
                    usefulDays.clear();
                }
                break;
            case 101:
                usefulDays = data.getIntegerArrayListExtra("usefulDays");
                StringBuffer names = new StringBuffer();
                for (Integer dayId : usefulDays) {
                    names.append(channelNames[dayId] + " ");
                }
                copyText.setText(names.toString());
                copyToUsefulDays();
                break;
            case 102:
                int timeId = data.getIntExtra("index", 0);
                String timeStr = data.getStringExtra("time");
                timeTexts[timeId].setText(timeStr);
                setTimeRange(timeId, timeStr);
                copyToUsefulDays();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        autoInit = false;
        // The built view is reused. Arguments are read only on first inflation, so edits in
        // recordInfo survive view recreation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.record_plan_setting_pad, container, false);
            initViews(rootView);
            loadArguments();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    /**
     * 覆写此方法，接收Event
     */
    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        if (baseEvent instanceof ActionEvent) {
            if ("date_setting_action".equals(baseEvent.getAction())) {
                Bundle data = ((ActionEvent) baseEvent).getBundle();
                String flag = data.getString("action_flag");
                if ("record_plan_setting_flag".equals(flag)) {
                    int index = data.getInt("index", 0);
                    String time = data.getString("time");
                    timeTexts[index].setText(time);
                    setTimeRange(index, time);
                    copyToUsefulDays();
                }
            } else if ("weekday_choose_action".equals(baseEvent.getAction())) {
                Bundle data = ((ActionEvent) baseEvent).getBundle();
                String flag = data.getString("action_flag");
                if ("record_plan_setting_userfulday_flag".equals(flag)) {
                    // A missing channelNum falls back to row 0. The label, checkboxes and times
                    // are redrawn for the new row.
                    channel = data.getInt("channelNum", 0);
                    dateText.setText(channelNames[channel]);
                    copyText.setText("");
                    showChannel(channel);
                    if (usefulDays != null) {
                        usefulDays.clear();
                    }
                } else if ("record_plan_setting_weekday_flag".equals(flag)) {
                    // Replaces any earlier targets and applies the copy at once, so the targets
                    // match the current row even before further edits. A target equal to the
                    // current row is skipped during the copy.
                    usefulDays = data.getIntegerArrayList("usefulDays");
                    StringBuffer names = new StringBuffer();
                    for (Integer dayId : usefulDays) {
                        names.append(channelNames[dayId] + " ");
                    }
                    copyText.setText(names.toString());
                    copyToUsefulDays();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void loadArguments() {
        Bundle data = getArguments();
        int deviceId = data.getInt("deviceId", -1);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        channelNum = data.getInt("channelNum", 0);
        recordInfo = (CFG_RECORD_INFO) data.getSerializable("time");
        // Row labels are weekday names, not device channel names.
        channelNames = getResources().getStringArray(R.array.week_short);
        channel = 0;
        // recordInfo must have been passed as "time", since showChannel reads its first row
        // immediately.
        showChannel(channel);
    }
}
