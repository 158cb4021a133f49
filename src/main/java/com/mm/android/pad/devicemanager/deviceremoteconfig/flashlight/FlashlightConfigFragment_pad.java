/*
 * Edits one device's flash-light settings and saves them through ConfigService: an on/off flag,
 * the active weekdays, and one start-end time shared by all seven days. onCreate takes the device
 * by "deviceId" and the config object as the serializable "flashLightInfo" argument. The weekday
 * and time pickers are pushed as fragments tagged with an action_flag, and their answers return as
 * ActionEvents in onMessageEvent. Activity results with request codes 100 and 101 are handled the
 * same way. Both paths write into stuTimeSection[day][0] and refresh the text. Nothing reaches the
 * device until save, which stays locked by isSaving until onFlashLightConfigSaved runs.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.view.DateSettingFragment_pad;
import com.mm.android.pad.devicemanager.common.view.WeekdayChooseFragment_pad;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.commonmodule.utility.TimeSectionFormatter;

import java.util.ArrayList;

public class FlashlightConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, ConfigService.FlashLightCallback {

    /**
     * Looked up in onCreate from the "deviceId" argument and passed unchanged to saveConfig.
     */
    private DeviceInfo device;

    /**
     * Edited in place by every handler. For each of the 7 days only section [day][0] is read or
     * written, and a dwRecordMask of exactly 1 marks the day as enabled.
     */
    private CFG_FLASH_LIGHT flashLightConfig;

    private ImageView enableBtn;

    private RelativeLayout dateChooseLayout;

    private TextView dateText;

    private RelativeLayout timeChooseLayout;

    private TextView timeText;

    /**
     * Loaded in onCreate from R.array.week_short and indexed by day 0 to 6.
     */
    private String[] weekShortNames;

    /**
     * Set by save and cleared only in onFlashLightConfigSaved, so at most one save request is in
     * flight at a time.
     */
    private boolean isSaving = false;

    /**
     * Returns the indices of days whose first section has mask exactly 1. For example, masks
     * 1,0,1,0,0,0,0 give [0, 2], and any other nonzero mask counts as disabled. The array needs at
     * least 7 rows, each with a section 0.
     */
    private ArrayList<Integer> getEnabledDays(CFG_TIME_SECTION[][] stuTimeSection) {
        ArrayList<Integer> usefulDays = new ArrayList<Integer>();
        for (int i = 0; i < 7; i++) {
            int recordMask = stuTimeSection[i][0].dwRecordMask;
            if (recordMask == 1) {
                usefulDays.add(i);
            }
        }
        return usefulDays;
    }

    /**
     * Does nothing while the config is null. The time text comes from day 0 alone, because the
     * time handlers write the same range to all 7 days.
     */
    private void refreshViews() {
        if (flashLightConfig != null) {
            dateText.setText(getWeekdayText());
            enableBtn.setSelected(flashLightConfig.bEnable);

            String timeString = TimeSectionFormatter.format(flashLightConfig.stuTimeSection[0][0]);
            timeText.setText(timeString);
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * weekShortNames must be indexed like stuTimeSection, day 0 to 6. Separators go only between
     * enabled days, so the text never ends with one.
     */
    private String getWeekdayText() {
        // A null config yields the empty string, so the date text is blank.
        StringBuffer buffer = new StringBuffer();
        if (flashLightConfig == null) {
            return buffer.toString();
        } else {
            // With days 0 and 2 enabled, the result is weekShortNames[0], then the comma string,
            // then weekShortNames[2].
            for (int j = 0; j < 7; j++) {
                if (flashLightConfig.stuTimeSection[j][0].dwRecordMask == 1) {
                    if (buffer.length() > 0) {
                        buffer.append(getString(R.string.common_title_comma));
                    }
                    buffer.append(weekShortNames[j]);
                }
            }
            return buffer.toString();
        }
    }

    /**
     * The new value comes from the button's selected state rather than from bEnable, and both are
     * set together so they stay in step. The change stays local until save.
     */
    private void toggleEnable() {
        if (enableBtn.isSelected()) {
            enableBtn.setSelected(false);
            flashLightConfig.bEnable = false;
        } else {
            enableBtn.setSelected(true);
            flashLightConfig.bEnable = true;
        }
    }

    /**
     * Passes the current enabled days so the picker opens with them checked. The action_flag
     * string must match the first branch of onMessageEvent exactly, or the answer is ignored.
     */
    private void showWeekdayChooser() {
        Bundle args = new Bundle();
        args.putIntegerArrayList("usefulDays", getEnabledDays(flashLightConfig.stuTimeSection));
        args.putInt("type", 2);
        args.putString("action_flag", "modify_flashlight_config_usefulday_flag");
        WeekdayChooseFragment_pad fragment = new WeekdayChooseFragment_pad();
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // add rather than replace keeps this fragment alive underneath, so it can still receive
        // the picker's event. The back stack entry lets back return here.
        ft.add(R.id.main_content_fragment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Seeds the picker with the text currently shown. The flag is spelled "flashligth" and must
     * match the second branch of onMessageEvent character for character.
     */
    private void showTimeSetting() {
        Bundle args = new Bundle();
        args.putString("time", timeText.getText().toString());
        args.putString("action_flag", "modify_flashligth_config_date_flag");
        DateSettingFragment_pad fragment = new DateSettingFragment_pad();
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.main_content_fragment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void save() {
        // Repeated taps while a request is pending are dropped here.
        if (!isSaving) {
            isSaving = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            ConfigService.getInstance().saveConfig(device, 0, "FlashLight", flashLightConfig);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the view that was tapped, and each view gets this listener in
        // initFloatView or initView.
        switch(v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                save();
                break;
            case R.id.enable_layout:
                toggleEnable();
                break;
            case R.id.date_choose:
                showWeekdayChooser();
                break;
            case R.id.time_choose:
                showTimeSetting();
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
        // Registering here is what routes onFlashLightConfigSaved to this fragment.
        ConfigService.getInstance().addCallback(this);
        // A missing argument gives -1.
        int deviceId = getArguments().getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(deviceId);
        // refreshViews and getWeekdayText tolerate a null config, but toggling, both pickers,
        // saving and all result handlers dereference it, so this argument must be present.
        flashLightConfig =  (CFG_FLASH_LIGHT) getArguments().getSerializable("flashLightInfo");

        weekShortNames = getResources().getStringArray(R.array.week_short);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flashlight_config_pad, container, false);
    }

    private void initFloatView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.title_center);
        titleTv.setText(R.string.remote_type_alarm_light);

        ImageView backBtn = (ImageView) view.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);

        ImageView saveBtn = (ImageView) view.findViewById(R.id.title_right_image);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onFlashLightConfigSaved(int result) {
        if (result == 0) {
            showToastInfo(R.string.common_msg_save_cfg_success, 20000);
        } else {
            showToastInfo(ErrorMessages.getErrorMessage(20004, getActivity()), 0);
        }
        dismissProgressDialog();
        isSaving = false;
    }

    @Override
    public void onGetFlashLightConfig(int action, int errorCode, Object result) {
    }

    /**
     * Runs after onCreate, so the config and weekShortNames are already loaded when refreshViews
     * fills the views.
     */
    @Override
    protected void initView(View view) {
        initFloatView(view);
        enableBtn = (ImageView) view.findViewById(R.id.enable_btn);
        view.findViewById(R.id.enable_layout).setOnClickListener(this);

        dateChooseLayout = (RelativeLayout) view.findViewById(R.id.date_choose);
        dateText = (TextView) view.findViewById(R.id.date_text);
        dateChooseLayout.setOnClickListener(this);

        timeChooseLayout = (RelativeLayout) view.findViewById(R.id.time_choose);
        timeText = (TextView) view.findViewById(R.id.time_text);
        timeChooseLayout.setOnClickListener(this);

        refreshViews();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Both picker actions arrive here, and the branch is picked by action_flag rather than by the
     * action name.
     */
    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        if (baseEvent instanceof ActionEvent) {
            if ("weekday_choose_action".equals(baseEvent.getAction()) || "date_setting_action".equals(baseEvent.getAction())) {
                Bundle bundle = ((ActionEvent) baseEvent).getBundle();
                if ("modify_flashlight_config_usefulday_flag".equals(bundle.getString("action_flag"))) {
                    ArrayList<Integer> usefulDays = bundle.getIntegerArrayList("usefulDays");
                    // Every day is rewritten, so days missing from the list are turned off. For
                    // example, [1, 5] gives masks 0,1,0,0,0,1,0. Only the date text is refreshed
                    // here.
                    for (int i = 0; i < 7; i++) {
                        if (usefulDays.contains(i)) {
                            flashLightConfig.stuTimeSection[i][0].dwRecordMask = 1;
                        } else {
                            flashLightConfig.stuTimeSection[i][0].dwRecordMask = 0;
                        }
                    }
                    dateText.setText(getWeekdayText());
                }else if ("modify_flashligth_config_date_flag".equals(bundle.getString("action_flag"))) {
                    // time is "HH:mm:ss-HH:mm:ss" and applies to every day of the week
                    String time = bundle.getString("time");
                    timeText.setText(time);
                    // For "08:00:00-18:30:00" the halves are "08:00:00" and "18:30:00". These
                    // split into hour, minute and second parts, so Integer.valueOf("08") sets
                    // nBeginHour to 8 and the end gives 18, 30 and 0.
                    String[] timeStringArray = time.split("-");
                    String startTimeString = timeStringArray[0];
                    String endTimeString = timeStringArray[1];
                    String[] startTimeArray = startTimeString.split(":");
                    String[] endTimeArray = endTimeString.split(":");
                    CFG_TIME_SECTION[][] alarmTimes = flashLightConfig.stuTimeSection;
                    // The same range is copied into section 0 of all 7 days, whether or not the
                    // day is enabled.
                    for (int i = 0; i < 7; i ++) {
                        alarmTimes[i][0].nBeginHour = Integer.valueOf(startTimeArray[0]);
                        alarmTimes[i][0].nBeginMin = Integer.valueOf(startTimeArray[1]);
                        alarmTimes[i][0].nBeginSec = Integer.valueOf(startTimeArray[2]);
                        alarmTimes[i][0].nEndHour = Integer.valueOf(endTimeArray[0]);
                        alarmTimes[i][0].nEndMin = Integer.valueOf(endTimeArray[1]);
                        alarmTimes[i][0].nEndSec = Integer.valueOf(endTimeArray[2]);
                    }
                }
            }
        }
    }

    /**
     * Mirrors onMessageEvent for results that arrive as activity results instead of events.
     * Request code 100 carries weekdays and 101 carries a time range. Results that are not OK, or
     * that have null data, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Integer> usefulDays = data.getIntegerArrayListExtra("usefulDays");
            // Same rewrite as the event path: every day gets mask 1 if listed and 0 if not.
            for (int i = 0; i < 7; i++) {
                if (usefulDays.contains(i)) {
                    flashLightConfig.stuTimeSection[i][0].dwRecordMask = 1;
                } else {
                    flashLightConfig.stuTimeSection[i][0].dwRecordMask = 0;
                }
            }
            dateText.setText(getWeekdayText());
        }else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String time = data.getStringExtra("time");
            timeText.setText(time);
            // Expects the same "HH:mm:ss-HH:mm:ss" form as the event path, and applies it to
            // section 0 of every day.
            String[] timeStringArray = time.split("-");
            String startTimeString = timeStringArray[0];
            String endTimeString = timeStringArray[1];
            String[] startTimeArray = startTimeString.split(":");
            String[] endTimeArray = endTimeString.split(":");
            CFG_TIME_SECTION[][] alarmTimes = flashLightConfig.stuTimeSection;
            for (int i = 0; i < 7; i ++) {
                alarmTimes[i][0].nBeginHour = Integer.valueOf(startTimeArray[0]);
                alarmTimes[i][0].nBeginMin = Integer.valueOf(startTimeArray[1]);
                alarmTimes[i][0].nBeginSec = Integer.valueOf(startTimeArray[2]);
                alarmTimes[i][0].nEndHour = Integer.valueOf(endTimeArray[0]);
                alarmTimes[i][0].nEndMin = Integer.valueOf(endTimeArray[1]);
                alarmTimes[i][0].nEndSec = Integer.valueOf(endTimeArray[2]);
            }
        }
    }
}
