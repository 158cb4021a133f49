/*
 * Shows and edits the motion-detection settings of one channel of one device. onCreate reads the
 * device id, DVR type, a starting config, the alarm-out count and flashlight support from the
 * fragment arguments, and gets channel names from ChannelManager. initView binds the rows and
 * refreshViews fills them from the shared motionInfo. Tapping a row opens a picker: delay, channel
 * and detect-time pickers through a posted CommonEvent, and the region editor through ARouter.
 * Their replies arrive in onMessageEvent or onActivityResult, which write into motionInfo through
 * MotionDetectConfigManager and update the labels. Save sends the edited motionInfo to the device,
 * and picking another channel reloads it through onGetResult.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.motiondetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigManager;
import com.mm.android.direct.commonmodule.event.CommonEvent;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.module.motion.GetMotionInfoTask;
import com.mm.buss.module.motion.SetMotionInfoTask;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the click listener and both manager callbacks, so MotionDetectConfigManager hands
 * load results to onGetResult and save results to onSaveResult on this same instance.
 */
public class MotionDetectConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, GetMotionInfoTask.ConfigListener, SetMotionInfoTask.SaveListener {

    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once; later calls
     * return the same view tree with its listeners already set.
     */
    private View rootView;

    /**
     * 通道选择
     */
    private RelativeLayout channelChooseLayout;
    /**
     * Shows the name of the channel being edited, taken from channelNames at index channelNo.
     */
    private TextView channelChooseText;
    /**
     * 动检使能
     */
    private RelativeLayout motionEnableLayout;
    /**
     * Its selected state mirrors motionInfo.bEnable and is flipped by toggleMotionEnable.
     */
    private ImageView motionEnableBtn;
    /**
     * 更多配置
     */
    private ImageView moreConfigBtn;
    /**
     * Tapping this row toggles moreConfigLayout; moreConfigBtn's selected state records whether
     * that section is open.
     */
    private RelativeLayout moreConfigBtnLayout;
    private LinearLayout moreConfigLayout;
    private RelativeLayout detectTimeLayout;
    private RelativeLayout dejitterLayout;
    private TextView dejitterTimeText;
    private RelativeLayout levelLayout;
    private TextView levelText;
    private RelativeLayout regionLayout;

    private RelativeLayout flashlightEnableLayout;
    private ImageView flashlightEnableBtn;
    private RelativeLayout flashlightTimeLayout;
    private TextView flashlightDelayText;

    private ImageView recordEnableBtn;
    private RelativeLayout recordChannelLayout;
    private TextView recordChannelText;
    private RelativeLayout recordTimeLayout;
    private TextView recordTimeText;

    private RelativeLayout alarmoutEnableLayout;
    private ImageView alarmoutEnableBtn;
    private RelativeLayout alarmoutChannelLayout;
    private TextView alarmoutChannelText;
    private RelativeLayout alarmoutTimeLayout;
    private TextView alarmoutTimeText;

    /**
     * Typed as a plain View because the code only sets its click listener and visibility.
     */
    private View snapChannelLayout;
    private TextView snapChannelText;
    private ImageView snapEnableBtn;


    /**
     * 数据
     */
    private String[] channelNames;
    /**
     * Generated labels, one per alarm-out channel; when the array is empty, refreshViews hides
     * every alarm-out row.
     */
    private String[] alarmoutChannelNames;
    private int alarmoutChannelCount;

    /**
     * Defaults to -1 when the argument is missing; used to look up the device, its channel names
     * and its channel list.
     */
    private int deviceId;
    private DeviceInfo deviceInfo;
    /**
     * Index into channelNames and into ChannelManager's channel list for this device; it starts as
     * motionInfo.nChannelID and changes when a different channel is picked.
     */
    private int channelNo;
    /**
     * The one config object that all edits write into and that saveConfig sends. Null means no
     * valid data: most edit handlers then do nothing, and resetViews sets it to null when a load
     * fails.
     */
    private CFG_MOTION_INFO motionInfo;
    /**
     * The value 20 lowers the dejitter picker's maximum from 600 to 100 in onClick.
     */
    private int dvrType;
    /**
     * The true default is always replaced in onCreate, which reads the argument with false as its
     * fallback.
     */
    private boolean flashlightSupported = true;

    /**
     * Set while a save request is pending so a second tap on save does nothing; onSaveResult
     * clears it.
     */
    private boolean saving = false;

    /**
     * Left empty because onCreate already reads every argument before onCreateView calls this.
     */
    @Override
    protected void initData() {

    }

    /**
     * No presenter is created; the fragment calls MotionDetectConfigManager directly.
     */
    @Override
    protected void initPresenter() {

    }

        /**
         * Runs once, from onCreateView, on the freshly inflated layout. It binds the title bar
         * (back closes, right image saves), looks up every row, and routes all taps to onClick.
         */
        @Override
        protected void initView(View rootView) {
            TextView titleText = (TextView) rootView.findViewById(R.id.title_center);
            titleText.setText(R.string.remote_type_video_detect_motion);
            ImageView titleLeftImage = (ImageView) rootView.findViewById(R.id.title_left_image);
            titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
            titleLeftImage.setOnClickListener(this);
            // The right title image is hidden in the layout by default and is turned into the save
            // button here.
            ImageView titleRightImage = (ImageView) rootView.findViewById(R.id.title_right_image);
            titleRightImage.setVisibility(View.VISIBLE);
            titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
            titleRightImage.setOnClickListener(this);
    
            moreConfigLayout = (LinearLayout) rootView.findViewById(R.id.more_config_layout);
            channelChooseLayout = (RelativeLayout) rootView.findViewById(R.id.channel_choose_layout);
            channelChooseText = (TextView) rootView.findViewById(R.id.channel_choose_text);
            motionEnableLayout = (RelativeLayout) rootView.findViewById(R.id.motion_enable_layout);
            motionEnableBtn = (ImageView) rootView.findViewById(R.id.enable_btn);
            moreConfigBtn = (ImageView) rootView.findViewById(R.id.more_config_btn);
            moreConfigBtnLayout = (RelativeLayout) rootView.findViewById(R.id.more_config_btn_layout);
            detectTimeLayout = (RelativeLayout) rootView.findViewById(R.id.detect_time_layout);
            dejitterLayout = (RelativeLayout) rootView.findViewById(R.id.dejitter_layout);
            dejitterTimeText = (TextView) rootView.findViewById(R.id.dejitter_time);
            levelLayout = (RelativeLayout) rootView.findViewById(R.id.level_layout);
            levelText = (TextView) rootView.findViewById(R.id.level_text);
            regionLayout = (RelativeLayout) rootView.findViewById(R.id.region_layout);
    
            flashlightEnableLayout = (RelativeLayout) rootView.findViewById(R.id.flashlight_enable_layout);
            flashlightEnableBtn = (ImageView) rootView.findViewById(R.id.flashlight_enable_btn);
            flashlightTimeLayout = (RelativeLayout) rootView.findViewById(R.id.flashlight_time_layout);
            flashlightDelayText = (TextView) rootView.findViewById(R.id.flashlight_delay_time);
            // Held only in a local because the code needs nothing from it but its click listener.
            View recordEnableLayout = rootView.findViewById(R.id.record_enable_layout);
            recordEnableBtn = (ImageView) rootView.findViewById(R.id.record_enable_btn);
            recordChannelLayout = (RelativeLayout) rootView.findViewById(R.id.record_channel_layout);
            recordChannelText = (TextView) rootView.findViewById(R.id.record_channel_text);
            recordTimeLayout = (RelativeLayout) rootView.findViewById(R.id.record_time_layout);
            recordTimeText = (TextView) rootView.findViewById(R.id.record_time_text);
    
            alarmoutEnableLayout = (RelativeLayout) rootView.findViewById(R.id.alarmout_enable_layout);
            alarmoutEnableBtn = (ImageView) rootView.findViewById(R.id.alarmout_enable_btn);
            alarmoutChannelLayout = (RelativeLayout) rootView.findViewById(R.id.alarmout_channel_layout);
            alarmoutChannelText = (TextView) rootView.findViewById(R.id.alarmout_channel_text);
            alarmoutTimeLayout = (RelativeLayout) rootView.findViewById(R.id.alarmout_time_layout);
            alarmoutTimeText = (TextView) rootView.findViewById(R.id.alarmout_time_text);
    
            // Tapping this row toggles snapshot on or off; the separate snapChannelLayout opens
            // the snapshot channel picker.
            View snapLayout = rootView.findViewById(R.id.snapt_layout);
            snapEnableBtn = (ImageView) rootView.findViewById(R.id.snapt_enable);
            snapChannelLayout = rootView.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
            snapChannelText = (TextView) rootView.findViewById(R.id.snap_channel);
    
    
            // Every row uses this fragment as its listener, and onClick tells them apart by view
            // id.
            snapChannelLayout.setOnClickListener(this);
            channelChooseLayout.setOnClickListener(this);
            motionEnableLayout.setOnClickListener(this);
    
            motionEnableLayout.setOnClickListener(this);
    
            moreConfigBtnLayout.setOnClickListener(this);
            detectTimeLayout.setOnClickListener(this);
    
            dejitterLayout.setOnClickListener(this);
            levelLayout.setOnClickListener(this);
            regionLayout.setOnClickListener(this);
    
            flashlightEnableLayout.setOnClickListener(this);
            flashlightTimeLayout.setOnClickListener(this);
    
            recordEnableLayout.setOnClickListener(this);
            recordChannelLayout.setOnClickListener(this);
            recordTimeLayout.setOnClickListener(this);
    
            alarmoutEnableLayout.setOnClickListener(this);
            alarmoutChannelLayout.setOnClickListener(this);
            alarmoutTimeLayout.setOnClickListener(this);
    
            snapLayout.setOnClickListener(this);
    
            // Fills the form from the motionInfo passed in the arguments, so data shows without a
            // load call; it relies on onCreate having set channelNames and alarmoutChannelNames.
            refreshViews();
        }


    /**
     * Handles picker results keyed by request code. 104 comes from openDetectAreaPlay's ARouter
     * navigation; the other codes match the action flags of the event-based pickers and are
     * handled the same way as in onMessageEvent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent ends handling here for every request code, including the delay codes that
        // would otherwise fall back to a delay of 0.
        if (data != null) {
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                showProgressDialog(R.string.common_msg_get_cfg, false);
                // The label is updated at once, but the form keeps the old values until loadConfig
                // calls back onGetResult, which also dismisses the progress dialog shown above.
                channelNo = data.getIntExtra("channelNum", 0);
                channelChooseText.setText(channelNames[channelNo]);
                MotionDetectConfigManager.getInstance().loadConfig(deviceInfo, channelNo, this);
            } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
                ArrayList<String> timeArr = data.getStringArrayListExtra("time");
                // 7 days by 6 sections. If no list came back, the grid stays full of nulls and is
                // still passed to setDetectTime.
                CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];
                if (timeArr != null) {
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 6; j++) {
                            // The flat list is row-major, so day 2, section 3 is read from index 2
                            // * 6 + 3 = 15; the list must hold at least 42 entries.
                            String time = timeArr.get(i * 6 + j);
                            stuTimeSection[i][j] = parseTimeSection(time);
                        }
                    }
                }
                MotionDetectConfigManager.getInstance().setDetectTime(motionInfo, stuTimeSection);
            } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
                // This local shadows the field: the returned object only supplies the edited
                // region bytes, which are copied into this.motionInfo, the object that will be
                // saved.
                CFG_MOTION_INFO motionInfo = (CFG_MOTION_INFO) data.getSerializableExtra("motionDetect");
                // The current config decides where the region is read from: configs that use a
                // region list take the first region's bytes, and the others take the top-level
                // byRegion grid.
                if (this.motionInfo.abDetectRegion) {
                    MotionDetectConfigManager.getInstance().setDetectRegion(this.motionInfo, motionInfo.stuRegion[0].byRegion);
                } else {
                    MotionDetectConfigManager.getInstance().setDetectRegion(this.motionInfo, motionInfo.byRegion);
                }
            } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                // Marks the record mask as present before the new channels are written into it.
                this.motionInfo.stuEventHandler.abRecordMask = true;
                MotionDetectConfigManager.getInstance().setRecordChannels(motionInfo, usefulChannel);
                recordChannelText.setText(joinChannelNames(usefulChannel, channelNames));
            } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
                int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                MotionDetectConfigManager.getInstance().setAlarmOutChannels(motionInfo, usefulChannel);
                alarmoutChannelText.setText(joinChannelNames(usefulChannel, alarmoutChannelNames));
            } else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    CFG_ALARM_MSG_HANDLE handler = motionInfo.stuEventHandler;
                    int[] channels = data.getIntArrayExtra("usefulChannel");
                    // The current snapshot mask is passed along with the chosen channels, so
                    // ChannelMaskUtils builds the new mask from both.
                    handler.dwSnapshot = ChannelMaskUtils.channelsToMask(channels, handler.dwSnapshot);
                    // abSnapshot is only switched on when at least one channel was chosen; an
                    // empty choice leaves the flag as it was.
                    if (channels.length > 0) {
                        handler.abSnapshot = true;
                    }
                    showSnapChannels(channels);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // Fallback for every other request code that returned OK. Codes 105 to 109 carry a
                // single "delay" integer; any other code is ignored by the switch.
                String second = getString(R.string.remote_second);
                int delay = 0;
                if (data != null) {
                    delay = data.getIntExtra("delay", 0);
                }
                switch (requestCode) {
                    case 105:
                        // The label is the number plus the localized seconds suffix, so a delay of
                        // 30 shows as "30" followed by that suffix.
                        dejitterTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setDejitterTime(motionInfo, delay);
                        break;
                    case 106:
                        // Sensitivity is a plain level, so unlike the timing rows it gets no
                        // seconds suffix.
                        levelText.setText(String.valueOf(delay));
                        MotionDetectConfigManager.getInstance().setSenseLevel(motionInfo, delay);
                        break;
                    case 107:
                        flashlightDelayText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setFlashlightDelay(motionInfo, delay);
                        break;
                    case 108:
                        recordTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setRecordDelay(motionInfo, delay);
                        break;
                    case 109:
                        alarmoutTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setAlarmOutDelay(motionInfo, delay);
                        break;
                }
            }
        }
    }

    /**
     * Dispatches each tap by view id. Edit rows that need current values check motionInfo first,
     * so they do nothing until a config has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                closeFragment();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
    
            case R.id.channel_choose_layout:
                // Type 100 marks single-channel selection, with the current channel as the only
                // checked entry; the reply comes back under action flag 100, which reloads the
                // config.
                openChannelChoose(100, channelNames, new int[]{channelNo}, 100);
                break;
            case R.id.motion_enable_layout:
                toggleMotionEnable();
                break;
            case R.id.more_config_btn_layout:
                toggleMoreConfig();
                break;
            case R.id.detect_time_layout:
                openDetectTimeSetting();
                break;
            case R.id.dejitter_layout:
                if (motionInfo != null) {
                    // Dejitter range is 0 to 600 seconds, or 0 to 100 when dvrType is 20. For
                    // example, dvrType 20 with nEventLatch 50 opens a 0 to 100 picker starting at
                    // 50.
                    int max = 600;
                    if (20 == dvrType) {
                        max = 100;
                    }
                    openDelaySetting(105, motionInfo.stuEventHandler.nEventLatch, 0, max, getString(R.string.remote_dejitter));
                }
                break;
            case R.id.level_layout:
                if (motionInfo != null) {
                    int max = 100;
                    int min = 1;
                    int delay = 0;
                    // Region-list configs edit the first region's level over 0 to 100; the others
                    // edit the top-level nSenseLevel over 1 to 6. The local named delay holds the
                    // current level sent to the generic picker.
                    if (motionInfo.abDetectRegion) {
                        max = 100;
                        min = 0;
                        delay = motionInfo.stuRegion[0].nSenseLevel;
                    } else {
                        max = 6;
                        min = 1;
                        delay = motionInfo.nSenseLevel;
                    }
                    openDelaySetting(106, delay, min, max, getString(R.string.remote_sensitivity));
                }
                break;
            case R.id.region_layout:
                openDetectAreaPlay();
                break;
            case R.id.flashlight_enable_layout:
                toggleFlashlightEnable();
                break;
            case R.id.flashlight_time_layout:
                if (motionInfo != null) {
                    // Flash delay is limited to 10 to 300 seconds.
                    openDelaySetting(107, motionInfo.stuEventHandler.nFlashLatch, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_enable_layout:
                toggleRecordEnable();
                break;
            case R.id.record_channel_layout:
                if (motionInfo != null) {
                    // The stored bit mask is turned back into channel indexes so the picker opens
                    // with the current record channels checked; type -1 allows multiple selection,
                    // and the reply uses action 101.
                    int[] checked = ChannelMaskUtils.maskToChannels(motionInfo.stuEventHandler.dwRecordMask);
                    openChannelChoose(-1, channelNames, checked, 101);
                }
                break;
            case R.id.record_time_layout:
                if (motionInfo != null) {
                    openDelaySetting(108, motionInfo.stuEventHandler.nRecordLatch, 10, 300, getString(R.string.remote_delay));
                }
                break;
    
            case R.id.alarmout_enable_layout:
                toggleAlarmoutEnable();
                break;
            case R.id.alarmout_channel_layout:
                if (motionInfo != null) {
                    int[] checked = ChannelMaskUtils.maskToChannels(motionInfo.stuEventHandler.dwAlarmOutMask);
                    openChannelChoose(-1, alarmoutChannelNames, checked, 102);
                }
                break;
            case R.id.alarmout_time_layout:
                if (motionInfo != null) {
                    // Unlike record delay, whose minimum is 10, the alarm-out delay may go down to
                    // 0.
                    openDelaySetting(109, motionInfo.stuEventHandler.nAlarmOutLatch, 0, 300, getString(R.string.remote_delay));
                }
                break;
    
            case R.id.alarm_alarmout_snap_channel_choose_layout:
                if (motionInfo != null) {
                    // The null check matters because openSnapChannelChoose reads
                    // motionInfo.stuEventHandler without checking.
                    openSnapChannelChoose(112);
                }
                break;
            case R.id.snapt_layout:
                toggleSnapEnable();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the edited motionInfo for the current channelNo to the device. The saving flag stays
     * set until onSaveResult, so repeat taps are ignored until the device answers.
     */
    private void saveConfig() {
        if (motionInfo != null && !saving) {
            saving = true;
            showProgressDialog(R.string.common_msg_save_cfg,false );
            MotionDetectConfigManager.getInstance().saveConfig(deviceInfo, channelNo, motionInfo, this);
        }
    }

    /**
     * Each toggle flips its button and writes the new state into motionInfo. The button is the
     * source of the new value, so it must match motionInfo, which refreshViews ensures after every
     * load.
     */
    private void toggleSnapEnable() {
        if (motionInfo != null) {
            boolean selected = !snapEnableBtn.isSelected();
            snapEnableBtn.setSelected(selected);
            MotionDetectConfigManager.getInstance().setSnapEnabled(motionInfo, selected);
        }
    }

    private void toggleAlarmoutEnable() {
        if (motionInfo != null) {
            boolean selected = !alarmoutEnableBtn.isSelected();
            alarmoutEnableBtn.setSelected(selected);
            MotionDetectConfigManager.getInstance().setAlarmOutEnabled(motionInfo, selected);
        }
    }

    private void toggleRecordEnable() {
        if (motionInfo != null) {
            boolean selected = !recordEnableBtn.isSelected();
            recordEnableBtn.setSelected(selected);
            MotionDetectConfigManager.getInstance().setRecordEnabled(motionInfo, selected);
        }
    }

    private void toggleFlashlightEnable() {
        if (motionInfo != null) {
            boolean selected = !flashlightEnableBtn.isSelected();
            flashlightEnableBtn.setSelected(selected);
            MotionDetectConfigManager.getInstance().setFlashlightEnabled(motionInfo, selected);
        }
    }

    /**
     * Opens the region editor only when the config has a region list or a non-zero motion grid
     * size, and shows a data-error toast otherwise. channelNo is used as an index into the
     * device's channel list to get the channel id. The result returns with request code 104 to
     * onActivityResult.
     */
    private void openDetectAreaPlay() {
        if (motionInfo != null) {
            if (motionInfo.abDetectRegion || (motionInfo.nMotionRow != 0 && motionInfo.nMotionCol != 0)) {
                List<ChannelInfo> channelInfos = ChannelManager.getInstance().getChannels(deviceId);
                ARouter.getInstance().build("/DMSSPlayModule/activity/DetectAreaPlayActivity")
                        .withInt("channel_id", channelInfos.get(channelNo).getId()).withSerializable("motionDetect", motionInfo)
                        .navigation(getActivity(), 104);
            } else {
                showToast(R.string.common_msg_return_data_error, 0);
            }
        }
    }

    /**
     * Only expands or collapses the extra settings section and never touches motionInfo, yet it is
     * still blocked until a config exists.
     */
    private void toggleMoreConfig() {
        if (motionInfo != null) {
            boolean selected = moreConfigBtn.isSelected();
            if (selected) {
                moreConfigBtn.setSelected(false);
                moreConfigLayout.setVisibility(View.GONE);
            } else {
                moreConfigBtn.setSelected(true);
                moreConfigLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleMotionEnable() {
        if (motionInfo != null) {
            boolean selected = !motionEnableBtn.isSelected();
            motionEnableBtn.setSelected(selected);
            MotionDetectConfigManager.getInstance().setMotionEnabled(motionInfo, selected);
        }
    }

    /**
     * Encodes all 42 sections as "mask hh:mm:ss-hh:mm:ss" strings and posts them to the
     * detect-time screen. Mask 1 from 8:05:00 to 17:30:00 becomes "1 08:05:00-17:30:00". Locale.US
     * keeps the digits ASCII so parseTimeSection can read the edited list back.
     */
    private void openDetectTimeSetting() {
        if (motionInfo != null) {
            ArrayList<String> times = new ArrayList<>();
            CFG_TIME_SECTION[][] stuTimeSections = motionInfo.stuTimeSection;
            // 7 days with 6 time sections each
            for (int index1 = 0; index1 < 7; index1++) {
                for (int index2 = 0; index2 < 6; index2++) {
                    times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            stuTimeSections[index1][index2].dwRecordMask,
                            stuTimeSections[index1][index2].nBeginHour,
                            stuTimeSections[index1][index2].nBeginMin,
                            stuTimeSections[index1][index2].nBeginSec,
                            stuTimeSections[index1][index2].nEndHour,
                            stuTimeSections[index1][index2].nEndMin,
                            stuTimeSections[index1][index2].nEndSec
                    ));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("time", times);
            // This flag key selects which sub-screen the device-manager page shows; the edited
            // list returns through the modify_detect_show_time_action event.
            bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detectshow_fragment_flag");
            new CommonEvent("device_manager_3page_action", bundle).post();
        }
    }

    /**
     * Joins snapshot channel names with a trailing space each, skipping indexes past the end of
     * channelNames; with 4 names, channels [0, 5] show only the first name.
     */
    private void showSnapChannels(int[] channels) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = channels.length;
        for (int i = 0; i < length; i++) {
            int channel = channels[i];
            if (channel < channelNames.length) {
                stringBuffer.append(channelNames[channel] + " ");
            }
        }
        snapChannelText.setText(stringBuffer.toString());
    }

    /**
     * Result 0 is success. One specific code gets a no-permission prefix, and any other code shows
     * the generic save-error message. The dialog is always dismissed and saving cleared, so a
     * failed save can be retried.
     */
    @Override
    public void onSaveResult(int result) {
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
        } else {
            if (result == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(20004, getActivity()), 0);
            } else {
                showToast(ErrorMessages.getErrorMessage(20004, getActivity()), 0);
            }
        }
        dismissProgressDialog();
        saving = false;
    }

    /**
     * When the fragment is no longer visible, only the dialog is dismissed and the current state
     * is kept. Otherwise motionInfo is replaced even when the load failed, and resetViews then
     * sets it back to null. Alarm-out labels are rebuilt from the reported count, so a count of 2
     * gives the chn label followed by "01" and then "02".
     */
    @Override
    public void onGetResult(int result, LoginHandle handle, int alarmOutChannel, CFG_MOTION_INFO motionInfo) {
        if (!isVisible()) {
            dismissProgressDialog();
            return;
        }
        this.motionInfo = motionInfo;
        alarmoutChannelCount = alarmOutChannel;
        alarmoutChannelNames = new String[alarmoutChannelCount];
        for (int i = 0; i < alarmoutChannelCount; i++) {
            String channelName = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            alarmoutChannelNames[i] = channelName;
        }
        if (result == 0) {
            refreshViews();
        } else {
            resetViews();
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }
        dismissProgressDialog();
    }

    /**
     * Writes every row from motionInfo. The channel label is set first so it shows even when there
     * is no config. Flashlight rows are hidden when not supported, alarm-out rows when there are
     * no alarm-out channels, and every channel picker row when the device has a single channel.
     */
    private void refreshViews() {
        channelChooseText.setText(joinChannelNames(new int[]{channelNo}, channelNames));
        if (motionInfo == null) {
            resetViews();
            return;
        }
        if (motionInfo.bEnable) {
            motionEnableBtn.setSelected(true);
        } else {
            motionEnableBtn.setSelected(false);
        }
        String second = getString(R.string.remote_second);
        CFG_ALARM_MSG_HANDLE eventHandler = motionInfo.stuEventHandler;
        dejitterTimeText.setText(String.valueOf(eventHandler.nEventLatch) + second);
        // Region-list configs keep their sensitivity in the first region, the same place onClick
        // reads it when opening the level picker.
        if (motionInfo.abDetectRegion) {
            levelText.setText(String.valueOf(motionInfo.stuRegion[0].nSenseLevel));
        } else {
            levelText.setText(String.valueOf(motionInfo.nSenseLevel));
        }
        if (flashlightSupported) {
            flashlightEnableBtn.setSelected(eventHandler.bFlashEnable);
            flashlightDelayText.setText(String.valueOf(eventHandler.nFlashLatch) + second);
        } else {
            flashlightEnableLayout.setVisibility(View.GONE);
            flashlightTimeLayout.setVisibility(View.GONE);
        }
        recordEnableBtn.setSelected(eventHandler.bRecordEnable);
        // Masks are turned into index lists so joinChannelNames can show names; indexes past the
        // names list are dropped there.
        int[] channels = ChannelMaskUtils.maskToChannels(eventHandler.dwRecordMask);
        recordChannelText.setText(joinChannelNames(channels, channelNames));
        recordTimeText.setText(String.valueOf(eventHandler.nRecordLatch) + second);
        if (alarmoutChannelNames.length == 0) {
            alarmoutEnableLayout.setVisibility(View.GONE);
            alarmoutTimeLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
        } else {
            alarmoutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
            int[] alarmOutChannels = ChannelMaskUtils.maskToChannels(eventHandler.dwAlarmOutMask);
            alarmoutChannelText.setText(joinChannelNames(alarmOutChannels, alarmoutChannelNames));
            alarmoutTimeText.setText(String.valueOf(eventHandler.nAlarmOutLatch) + second);
        }
        int[] snapChannels = ChannelMaskUtils.maskToChannels(eventHandler.dwSnapshot);
        showSnapChannels(snapChannels);
        snapEnableBtn.setSelected(eventHandler.bSnapshotEn);
        // With one channel there is nothing to choose, so the main, record, alarm-out and snapshot
        // channel pickers are all hidden.
        if (channelNames.length == 1) {
            channelChooseLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            alarmoutChannelLayout.setVisibility(View.GONE);
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Blanks the value labels and switch states, and nulls motionInfo so edit handlers stop until
     * a successful load supplies a new config.
     */
    private void resetViews() {
        motionInfo = null;
        dejitterTimeText.setText("");
        levelText.setText("");
        recordEnableBtn.setSelected(false);
        recordChannelText.setText("");
        recordTimeText.setText("");
        alarmoutEnableBtn.setSelected(false);
        alarmoutChannelText.setText("");
        alarmoutTimeText.setText("");
        snapEnableBtn.setSelected(false);
    }

    /**
     * Keeps the indexes below names.length and joins the matching names with the localized comma,
     * with no separator after the last. With 3 names, [0, 2, 7] gives names[0], the comma, then
     * names[2].
     */
    private String joinChannelNames(int[] channels, String[] channelNames) {
        int length = channelNames.length;
        List<Integer> usefulChannels = new ArrayList<>();
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            if (channel < length) {
                usefulChannels.add(channel);
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < usefulChannels.size(); i++) {
            int channel = usefulChannels.get(i);
            if (i == usefulChannels.size() - 1) {
                stringBuffer.append(channelNames[channel]);
            } else {
                stringBuffer.append(channelNames[channel] + getString(R.string.common_title_comma));
            }
        }
        return stringBuffer.toString();
    }


    /**
     * Returns to the previous screen by popping the fragment back stack; unsaved edits in
     * motionInfo are not sent.
     */
    private void closeFragment() {
        getFragmentManager().popBackStack();
    }

    /**
     * Posts the current value, its min and max, a title and the action flag to the delay picker.
     * onMessageEvent's delay_setting_action branch switches on the same action_flag to decide
     * which field the chosen value updates.
     */
    private void openDelaySetting(int action, int delay, int min, int max, String title) {
        if (motionInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("delay", delay);
            bundle.putInt("min", min);
            bundle.putInt("max", max);
            bundle.putString("configTitle", title);
            bundle.putInt("action_flag", action);
            bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_delaysetting_fragment_flag");
            new CommonEvent("device_manager_3page_action", bundle).post();
        }
    }

    /**
     * flagType goes to the picker as "type" (100 for the main channel, -1 for multi-select lists),
     * and actionFlagType is echoed back as action_flag_type, which onMessageEvent uses to route
     * the chosen channels.
     */
    private void openChannelChoose(int flagType, String[] channels, int[] checked, int actionFlagType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", flagType);
        bundle.putStringArray("channelNames", channels);
        bundle.putIntArray("usefulChannel", checked);
        bundle.putInt("action_flag_type", actionFlagType);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new CommonEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Only action 112 fills the data: the current snapshot mask decoded into checked channels,
     * with the main channel names as the choices. The reply uses action flag 112.
     */
    private void openSnapChannelChoose(int actionFlag) {
        String[] channels = null;
        CFG_ALARM_MSG_HANDLE eventHandler = motionInfo.stuEventHandler;
        int[] checked = null;
        switch (actionFlag) {
            case 112:
                checked = ChannelMaskUtils.maskToChannels(eventHandler.dwSnapshot);
                channels = channelNames;
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("usefulChannel", checked);
        bundle.putStringArray("channelNames", channels);
        bundle.putInt("action_flag_type", 112);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new CommonEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Reuses rootView after the first call. A view can only have one parent, so it is detached
     * from the old container before being returned, which lets the framework attach it again.
     * initView and initData run only on the first inflation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isViewDestroyed = false;
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.motiondetect_config_pad, container, false);
            initView(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Reads all inputs before any view exists. The "motionDetect" argument must be present,
     * because nChannelID is read from it without a null check. Alarm-out labels are built here
     * too, so refreshViews can run inside initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
        deviceId = getArguments().getInt("deviceId", -1);
        dvrType = getArguments().getInt("dvrType", 0);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        motionInfo = (CFG_MOTION_INFO) getArguments().getSerializable("motionDetect");
        // Channel names come from ChannelManager, not from the arguments; their count drives the
        // single-channel layout and the index checks in the name joins.
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        alarmoutChannelCount = getArguments().getInt("alarmout_channel", 0);
        alarmoutChannelNames = new String[alarmoutChannelCount];
        channelNo = motionInfo.nChannelID;
        for (int i = 0; i < alarmoutChannelCount; i++) {
            String channelName = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            alarmoutChannelNames[i] = channelName;
        }
        flashlightSupported = getArguments().getBoolean("flashLightInfo",false);
    }

    /**
     * Handles the three replies posted by the picker screens: channel choices routed by
     * action_flag_type, the edited detect-time list, and delay values routed by action_flag. Each
     * branch matches its request-code case in onActivityResult.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof BundleEvent) {
            if ("channel_choose_aciton".equals(event.getAction())) {
                Bundle bundle = ((BundleEvent) event).getBundle();
                int action_flag_type = bundle.getInt("action_flag_type");
                switch (action_flag_type) {
                    case 100:
                        showProgressDialog(R.string.common_msg_get_cfg, false);
                        // channelNum defaults to 0 when absent, and the label updates before the
                        // reload finishes in onGetResult.
                        channelNo = bundle.getInt("channelNum", 0);
                        channelChooseText.setText(channelNames[channelNo]);
                        MotionDetectConfigManager.getInstance().loadConfig(deviceInfo, channelNo, this);
                        break;
                    case 101:
                        int[] usefulChannel = bundle.getIntArray("usefulChannel");
                        // As in onActivityResult, the record mask is marked present before the
                        // chosen channels are written.
                        this.motionInfo.stuEventHandler.abRecordMask = true;
                        MotionDetectConfigManager.getInstance().setRecordChannels(motionInfo, usefulChannel);
                        recordChannelText.setText(joinChannelNames(usefulChannel, channelNames));
                        break;
                    case 102:
                        int[] checkedChannels = bundle.getIntArray("usefulChannel");
                        MotionDetectConfigManager.getInstance().setAlarmOutChannels(motionInfo, checkedChannels);
                        alarmoutChannelText.setText(joinChannelNames(checkedChannels, alarmoutChannelNames));
                        break;
                    case 112:
                        CFG_ALARM_MSG_HANDLE eventHandler = motionInfo.stuEventHandler;
                        int[] snapChannelList = bundle.getIntArray("usefulChannel");
                        // The new snapshot mask is built from the chosen channels and the current
                        // mask; abSnapshot is switched on only when at least one channel was
                        // chosen.
                        eventHandler.dwSnapshot = ChannelMaskUtils.channelsToMask(snapChannelList, eventHandler.dwSnapshot);
                        if (snapChannelList.length > 0) {
                            eventHandler.abSnapshot = true;
                        }
                        showSnapChannels(snapChannelList);
                        break;
                }
            } else if ("modify_detect_show_time_action".equals(event.getAction())) {
                ArrayList<String> timeArr = ((BundleEvent) event).getBundle().getStringArrayList("time");
                // Same decoding as request code 103: a 7 by 6 grid read row-major from 42 strings,
                // which stays all null when the bundle has no list.
                CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];
                if (timeArr != null) {
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 6; j++) {
                            String time = timeArr.get(i * 6 + j);
                            stuTimeSection[i][j] = parseTimeSection(time);
                        }
                    }
                }
                MotionDetectConfigManager.getInstance().setDetectTime(motionInfo, stuTimeSection);
            } else if ("delay_setting_action".equals(event.getAction())) {
                Bundle bundle = ((BundleEvent) event).getBundle();
                String second = getString(R.string.remote_second);
                int delay = 0;
                // Without a bundle, actionFlag stays 0, no case matches, and nothing changes.
                int actionFlag = 0;
                if (bundle != null) {
                    delay = bundle.getInt("delay", 0);
                    actionFlag = bundle.getInt("action_flag");
                }
                switch (actionFlag) {
                    case 109:
                        alarmoutTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setAlarmOutDelay(motionInfo, delay);
                        break;
                    case 107:
                        flashlightDelayText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setFlashlightDelay(motionInfo, delay);
                        break;
                    case 105:
                        dejitterTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setDejitterTime(motionInfo, delay);
                        break;
                    case 106:
                        levelText.setText(String.valueOf(delay));
                        MotionDetectConfigManager.getInstance().setSenseLevel(motionInfo, delay);
                        break;
                    case 108:
                        recordTimeText.setText(String.valueOf(delay) + second);
                        MotionDetectConfigManager.getInstance().setRecordDelay(motionInfo, delay);
                        break;
                }
            }
        }
    }

    // Parses "mask hh:mm:ss-hh:mm:ss"
    private CFG_TIME_SECTION parseTimeSection(String timeSectionName) {
        // Splits on the space, then the dash, then the colons, so "1 08:05:00-17:30:00" gives mask
        // 1, start 8:05:00 and end 17:30:00. A string with missing parts or non-numeric fields
        // throws instead of returning a section.
        CFG_TIME_SECTION stuTimeSection = new CFG_TIME_SECTION();
        String[] times = timeSectionName.split(" ");
        // Integer.valueOf is unboxed into the int mask field.
        stuTimeSection.dwRecordMask = Integer.valueOf(times[0]);
        String[] time1 = times[1].split("-");
        String[] start = time1[0].split(":");
        String[] end = time1[1].split(":");
        stuTimeSection.nBeginHour = Integer.parseInt(start[0]);
        stuTimeSection.nBeginMin = Integer.parseInt(start[1]);
        stuTimeSection.nBeginSec = Integer.parseInt(start[2]);
        stuTimeSection.nEndHour = Integer.parseInt(end[0]);
        stuTimeSection.nEndMin = Integer.parseInt(end[1]);
        stuTimeSection.nEndSec = Integer.parseInt(end[2]);
        return stuTimeSection;
    }


}
