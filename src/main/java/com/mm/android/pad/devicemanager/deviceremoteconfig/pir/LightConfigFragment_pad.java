/*
 * Edits the light and alarm settings of one device channel in one of two modes chosen by the isCVI
 * argument: a coaxial light config plus a motion config that is fetched only when the region page
 * is first opened, or a PIR alarm parameter object. The initial config object comes from the
 * fragment arguments, and every edit is written straight into it. Clicks open sub-pages either by
 * posting ActionEvents or by starting an activity for a result, and their results come back
 * through onMessageEvent or onActivityResult. Saving sends one or two requests and waits for all
 * their result callbacks. The ConfigSaver callback must be registered in onResume before any save
 * result can reach this instance.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.pir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.SDK_TSECT;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.playmodule.p_areadetect.DetectAreaRegion;
import com.mm.buss.module.light.ConfigSaver;
import com.mm.buss.module.motion.ConfigListenerHost;
import com.mm.buss.module.motion.GetMotionInfoTask;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives light save results from ConfigSaver, the fetched motion config from GetMotionInfoTask,
 * and the motion save result from ConfigListenerHost, all through the callback methods near the
 * end of the class.
 */
public class LightConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, ConfigSaver.ConfigSaveCallback, GetMotionInfoTask.ConfigListener, ConfigListenerHost.DetectCallback {

    /**
     * Stays null when the deviceId argument is missing, because the lookup is made only for an id
     * other than -1.
     */
    private DeviceInfo deviceInfo;
    private int deviceId;
    private int channelId;
    /**
     * Selects which config object the fragment reads and writes; onCreate fills exactly one of
     * pirAlarmParam and coaxialLightInfo, and the other stays null.
     */
    private boolean isCvi;
    private String[] channelNames;
    private NET_OUT_GET_PIR_ALARM_PARAM pirAlarmParam;
    private NET_CFG_COAXIAL_LIGHT_INFO coaxialLightInfo;
    /**
     * Null until onGetMotionInfo succeeds; once it is set, the region page opens without a fetch
     * and saveConfig sends a second save.
     */
    private CFG_MOTION_INFO motionInfo;
    /** The saves of the last saveConfig whose results have not come, and the first error among them. */
    private int pendingSaves;
    private int saveError;
    /**
     * Stays -1 until initView loads nRecordLatch in PIR mode or a delay result arrives, and it is
     * passed to the delay page as the current value.
     */
    private int recordDelay = -1;
    /**
     * Request code for the detect-area activity; onActivityResult compares against this field
     * because its parameter of the same name hides it.
     */
    private int requestCode = 100;

    private TextView channelChooseText;
    private RelativeLayout channelChooseLayout;
    private ImageView enableBtn;
    private LinearLayout moreConfigLayout;
    private ImageView moreConfigBtn;
    private RelativeLayout detectTimeLayout;
    private RelativeLayout regionLayout;
    private RelativeLayout recordTimeLayout;
    private TextView recordTimeText;
    private RelativeLayout modeLayout;
    private TextView modeText;
    /**
     * Index i stands for emLightLinkType i + 1, so the order of the two adds in onCreate fixes
     * that mapping.
     */
    private ArrayList<String> modeTitles = new ArrayList<>();
    private RelativeLayout dejitterLayout;
    private TextView dejitterText;
    private RelativeLayout levelLayout;
    private TextView levelText;
    private ImageView recordEnableBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.light_config_pad, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys must match the ones the caller puts, including their exact
        // capitalisation.
        deviceId = getArguments().getInt("deviceId", -1);
        channelId = getArguments().getInt("channelID", -1);
        isCvi = getArguments().getBoolean("isCVI", false);
        // Both modes share the "LightPara" key, so the stored object's type must agree with the
        // isCVI flag or the cast throws ClassCastException.
        if (isCvi) {
            coaxialLightInfo = (NET_CFG_COAXIAL_LIGHT_INFO) getArguments().getSerializable("LightPara");
        } else {
            pirAlarmParam = (NET_OUT_GET_PIR_ALARM_PARAM) getArguments().getSerializable("LightPara");
        }

        if (deviceId != -1) {
            deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        }
        // Copied into an array because showChannelChoosePage puts it into a Bundle as a String
        // array.
        List<String> channelTitles = ChannelManager.getInstance().getChannelNames(deviceId);
        channelNames = new String[channelTitles.size()];
        channelTitles.toArray(channelNames);
        // Flick is added first so that it sits at index 0 (type 1) and solid at index 1 (type 2).
        modeTitles.add(getString(R.string.remote_pir_detail_mode_flick));
        modeTitles.add(getString(R.string.remote_pir_detail_mode_solid));
    }

    // Parses "enable HH:mm:ss-HH:mm:ss" into a time section
    private SDK_TSECT parseTimeSection(String time) {
        SDK_TSECT tSect = new SDK_TSECT();
        // Example: "1 08:00:00-17:30:00" splits into "1" and the range, giving bEnable 1, begin
        // 8:00:00 and end 17:30:00; any other shape throws NumberFormatException or
        // ArrayIndexOutOfBoundsException.
        String[] split = time.split(" ");
        tSect.bEnable = Integer.valueOf(split[0]);
        String[] split1 = split[1].split("-");
        String[] begin = split1[0].split(":");
        String[] end = split1[1].split(":");
        tSect.iBeginHour = Integer.parseInt(begin[0]);
        tSect.iBeginMin = Integer.parseInt(begin[1]);
        tSect.iBeginSec = Integer.parseInt(begin[2]);
        tSect.iEndHour = Integer.parseInt(end[0]);
        tSect.iEndMin = Integer.parseInt(end[1]);
        tSect.iEndSec = Integer.parseInt(end[2]);
        return tSect;
    }

    /**
     * onMessageEvent routes a delay_setting_action event by its action_flag, so the actionFlag
     * passed here is the view id that picks the field to update; min and max bound the value the
     * page offers.
     */
    private void showDelaySettingPage(int actionFlag, int delay, int min, int max, String configTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("delay", delay);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putString("configTitle", configTitle);
        bundle.putInt("action_flag", actionFlag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_delaysetting_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Opens the channel chooser page through the event bus, sending the device's channel names and
     * the channels it may mark as usable.
     */
    private void showChannelChoosePage(int configType, String[] channelTitles, int[] usefulChannel, int actionFlagType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", configType);
        bundle.putStringArray("channelNames", channelTitles);
        bundle.putIntArray("usefulChannel", usefulChannel);
        bundle.putInt("action_flag_type", actionFlagType);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Closes this page by popping the fragment back stack; it runs after a successful save or when
     * the back button is pressed.
     */
    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Flips the button first and then copies its state into the active config, so with no config
     * loaded only the UI changes.
     */
    private void toggleEnable() {
        if (enableBtn.isSelected()) {
            enableBtn.setSelected(false);
        } else {
            enableBtn.setSelected(true);
        }
        if (isCvi) {
            if (coaxialLightInfo == null) {
                return;
            }
            coaxialLightInfo.bEnable = enableBtn.isSelected();
        }
        if (!isCvi) {
            if (pirAlarmParam == null) {
                return;
            }
            pirAlarmParam.stPirAlarmInfo.bEnable = enableBtn.isSelected();
        }
    }

    /**
     * The CVI path needs the motion config; the first click only starts the fetch, and
     * onGetMotionInfo opens the page when the config arrives. The PIR path reads detect window 0
     * directly from the alarm parameter.
     */
    private void openDetectArea() {
        if (isCvi) {
            if (coaxialLightInfo == null) {
                return;
            }
            if (motionInfo == null) {
                showProgressDialog(R.string.common_msg_wait, false);
                new GetMotionInfoTask(deviceInfo, channelId, this).execute();
                return;
            }

            Intent intent = new Intent();
            DetectAreaRegion region = new DetectAreaRegion();
            // Region index 3 is used here, in onGetMotionInfo and in onActivityResult, so all
            // three places must keep the same index.
            region.regionData = motionInfo.stuRegion[3].byRegion;
            region.colCount = motionInfo.stuRegion[3].nMotionCol;
            region.rowCount = motionInfo.stuRegion[3].nMotionRow;
            Log.e("col", "" + region.colCount);
            Log.e("row", "" + region.rowCount);

            // If the channel is not found, nothing opens and no message is shown.
            ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(deviceInfo.getDeviceId(), channelId);
            if (channelInfo != null) {
                // Starting with requestCode sends the edited region back to the this.requestCode
                // branch of onActivityResult.
                ARouter.getInstance().build("/DMSSPlayModule/activity/DetectAreaPlayActivity").withInt("channel_id", channelInfo.getId()).withSerializable("regionInfo", region).navigation(getActivity(), requestCode);
            }
        }
        if (!isCvi) {
            if (pirAlarmParam == null) {
                return;
            }
            Intent intent = new Intent();
            DetectAreaRegion region = new DetectAreaRegion();
            region.regionData = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].byRegion;
            region.colCount = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nRegionCol;
            region.rowCount = pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nRegionRow;
            Log.e("col", "" + region.colCount);
            Log.e("row", "" + region.rowCount);

            ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(deviceInfo.getDeviceId(), channelId);
            if (channelInfo != null) {
                ARouter.getInstance().build("/DMSSPlayModule/activity/DetectAreaPlayActivity").withInt("channel_id", channelInfo.getId()).withSerializable("regionInfo", region).navigation(getActivity(), requestCode);
            }
        }
    }

    /**
     * Sends the edited settings and shows a progress dialog, which the last of the results
     * (onSaveLightConfigResult, onSaveMotionConfigResult) closes. For CVI devices, the motion
     * (region) settings are sent only if motionInfo was fetched, and the light settings are always
     * sent.
     */
    private void saveConfig() {
        if (isCvi) {
            if (coaxialLightInfo == null) {
                return;
            }
            // The dialog stays until the last pending result callback dismisses it.
            showProgressDialog(R.string.common_msg_wait, false);
            // Example: with motionInfo fetched, pendingSaves is 2, and the dialog closes only
            // after both onSaveMotionConfigResult and onSaveLightConfigResult have run.
            pendingSaves = motionInfo != null ? 2 : 1;
            // Reset before sending so that an error code from an earlier save cannot decide the
            // outcome of this one.
            saveError = 0;
            if (motionInfo != null) {
                new ConfigListenerHost(deviceInfo, channelId, motionInfo, this).execute();
            }
            // The result comes back through onSaveLightConfigResult on the callback registered in
            // onResume.
            ConfigSaver.getInstance().setCoaxialLightInfo(deviceInfo, channelId, coaxialLightInfo);
        }
        if (!isCvi) {
            if (pirAlarmParam == null) {
                return;
            }

            // PIR mode sends a single request, so the first result closes the dialog.
            showProgressDialog(R.string.common_msg_wait, false);
            pendingSaves = 1;
            saveError = 0;
            ConfigSaver.getInstance().setPirAlarmParam(deviceInfo, channelId, pirAlarmParam);
        }
    }

    /**
     * Flattens the 7 by 6 schedule into 42 strings in row-major order, so section j of day i sits
     * at index i * 6 + j (day 1, section 2 is index 8); the receiving side parses them back with
     * the same indexing.
     */
    private void showDetectTime() {
        ArrayList<String> time = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                if (isCvi) {
                    // Locale.US keeps ASCII digits in the output, so parseTimeSection can read the
                    // strings back whatever the device locale is.
                    time.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            coaxialLightInfo.stuTimeSection[i][j].bEnable,
                            coaxialLightInfo.stuTimeSection[i][j].iBeginHour,
                            coaxialLightInfo.stuTimeSection[i][j].iBeginMin,
                            coaxialLightInfo.stuTimeSection[i][j].iBeginSec,
                            coaxialLightInfo.stuTimeSection[i][j].iEndHour,
                            coaxialLightInfo.stuTimeSection[i][j].iEndMin,
                            coaxialLightInfo.stuTimeSection[i][j].iEndSec));
                } else {
                    time.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].bEnable,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginHour,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginMin,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iBeginSec,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndHour,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndMin,
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j].iEndSec));
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", time);
        // This flag selects the schedule page, which returns its edits as
        // modify_detect_show_time_action to onMessageEvent or as request 103 here.
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detectshow_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> time = data.getStringArrayListExtra("time");
            if (time == null) {
                return;
            }
            if (isCvi) {
                if (coaxialLightInfo == null) {
                    return;
                }
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 6; j++) {
                        // The returned list must hold at least 42 entries in the order that
                        // showDetectTime produced, or get throws IndexOutOfBoundsException.
                        String s = time.get(i * 6 + j);
                        coaxialLightInfo.stuTimeSection[i][j] = parseTimeSection(s);
                    }
                }
            }
            if (!isCvi) {
                if (pirAlarmParam == null) {
                    return;
                }
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 6; j++) {
                        String s = time.get(i * 6 + j);
                        pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j] = parseTimeSection(s);
                    }
                }
            }

        } else if (requestCode == this.requestCode) {
            DetectAreaRegion region = (DetectAreaRegion) data.getSerializableExtra("regionInfo");
            if (region == null) {
                return;
            }
            if (!isCvi) {
                if (pirAlarmParam == null) {
                    return;
                }
                // Copies cell by cell, bounded by the returned grid's size, with every row's
                // length taken from row 0.
                for (int k = 0; k < region.regionData.length; k++) {
                    for (int l = 0; l < region.regionData[0].length; l++) {
                        pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].byRegion[k][l] = region.regionData[k][l];
                    }
                }
            }
            if (isCvi) {
                if (coaxialLightInfo == null) {
                    return;
                }
                for (int k = 0; k < region.regionData.length; k++) {
                    for (int l = 0; l < region.regionData[0].length; l++) {
                        // CVI region edits go into the motion config, which saveConfig sends
                        // through ConfigListenerHost, and not into coaxialLightInfo.
                        motionInfo.stuRegion[3].byRegion[k][l] = region.regionData[k][l];
                    }
                }
            }
        } else if (requestCode == R.id.record_time_layout) {
            // recordDelay takes the result in both modes, but only PIR mode writes it into the
            // config; the default of 5 applies when the extra is missing.
            recordDelay = data.getIntExtra("delay", 5);
            if (!isCvi) {
                if (pirAlarmParam == null) {
                    return;
                }
                pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch = recordDelay;
                recordTimeText.setText(recordDelay + "");
            }
        } else if (requestCode == R.id.dejitter_layout) {
            int delay = data.getIntExtra("delay", 5);
            if (!isCvi) {
                if (pirAlarmParam == null) {
                    return;
                }
                pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter = delay;
                dejitterText.setText(delay + "");
            }
        } else if (requestCode == R.id.level_layout) {
            int delay = data.getIntExtra("delay", 5);
            if (!isCvi) {
                if (pirAlarmParam == null) {
                    return;
                }
                pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive = delay;
                levelText.setText(delay + "");
            }
        } else if (requestCode == R.id.mode_layout) {
            ArrayList<Integer> selected_ids = data.getIntegerArrayListExtra("item_selected_ids");
            // The spinner position maps to the type by adding 1, for example position 1 (solid)
            // becomes emLightLinkType 2.
            int modePosition = selected_ids.get(0);
            modeText.setText(modeTitles.get(modePosition));
            pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType = modePosition + 1;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc);

        ImageView imageView = (ImageView) view.findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setOnClickListener(this);

        moreConfigLayout = (LinearLayout) view.findViewById(R.id.more_config_layout);

        ImageView imageView2 = (ImageView) view.findViewById(R.id.title_right_image);
        imageView2.setVisibility(View.VISIBLE);
        imageView2.setBackgroundResource(R.drawable.title_save_btn);
        imageView2.setOnClickListener(this);

        channelChooseLayout = (RelativeLayout) view.findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView) view.findViewById(R.id.channel_choose_text);
        enableBtn = (ImageView) view.findViewById(R.id.enable_btn);
        moreConfigBtn = (ImageView) view.findViewById(R.id.more_config_btn);
        detectTimeLayout = (RelativeLayout) view.findViewById(R.id.detect_time_layout);
        regionLayout = (RelativeLayout) view.findViewById(R.id.region_layout);
        recordTimeLayout = (RelativeLayout) view.findViewById(R.id.record_time_layout);
        recordTimeText = (TextView) view.findViewById(R.id.record_time_text);
        modeLayout = (RelativeLayout) view.findViewById(R.id.mode_layout);
        modeText = (TextView) view.findViewById(R.id.mode_text);
        modeLayout.setOnClickListener(this);
        dejitterLayout = (RelativeLayout) view.findViewById(R.id.dejitter_layout);
        dejitterText = (TextView) view.findViewById(R.id.dejitter_time);
        dejitterLayout.setOnClickListener(this);
        levelLayout = (RelativeLayout) view.findViewById(R.id.level_layout);
        levelText = (TextView) view.findViewById(R.id.level_text);
        levelLayout.setOnClickListener(this);
        recordEnableBtn = (ImageView) view.findViewById(R.id.record_enable_btn);
        recordEnableBtn.setOnClickListener(this);
        if (isCvi && coaxialLightInfo != null) {
            if (coaxialLightInfo.bEnable) {
                enableBtn.setSelected(true);
            } else {
                enableBtn.setSelected(false);
            }
        }
        if (!isCvi && pirAlarmParam != null) {
            if (pirAlarmParam.stPirAlarmInfo.bEnable) {
                enableBtn.setSelected(true);
            } else {
                enableBtn.setSelected(false);
            }
            recordTimeText.setText(pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch + "");
            // Kept in the field so that the record-time click can pass the current latch to the
            // delay page.
            recordDelay = pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch;
            // Only types 1 and 2 have titles, so any other value leaves the mode text as it is in
            // the layout.
            if (pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType > 0 &&pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType<=2){
                modeText.setText(modeTitles.get(pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType-1));
            }
            dejitterText.setText(pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter + "");
            levelText.setText(pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive+ "");
            recordEnableBtn.setSelected(pirAlarmParam.stPirAlarmInfo.stPirLink.bRecordEnable);
        }

        moreConfigBtn.setOnClickListener(this);
        channelChooseLayout.setOnClickListener(this);
        enableBtn.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        regionLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // The current channel is the only one passed as usable.
                showChannelChoosePage(100, channelNames, new int[]{channelId}, 100);
                break;
            case R.id.enable_btn:
                toggleEnable();
                break;
            case R.id.more_config_btn:
                // Expands or collapses the extra settings, using the button's selected state as
                // the flag that records which one is showing.
                if (moreConfigBtn.isSelected()) {
                    moreConfigLayout.setVisibility(View.GONE);
                    moreConfigBtn.setSelected(false);
                } else {
                    moreConfigLayout.setVisibility(View.VISIBLE);
                    moreConfigBtn.setSelected(true);
                }
                break;
            case R.id.detect_time_layout:
                showDetectTime();
                break;
            case R.id.record_enable_btn:
                if (pirAlarmParam == null) {
                    break;
                }
                if (recordEnableBtn.isSelected()) {
                    recordEnableBtn.setSelected(false);
                } else {
                    recordEnableBtn.setSelected(true);
                }
                pirAlarmParam.stPirAlarmInfo.stPirLink.bRecordEnable = recordEnableBtn.isSelected();
                break;
            case R.id.record_time_layout:
                // Record latch ranges from 10 to 300, while dejitter and sensitivity below range
                // from 0 to 100.
                showDelaySettingPage(R.id.record_time_layout, recordDelay, 10, 300, getString(R.string.remote_delay));
                break;
            case R.id.dejitter_layout:
                if (pirAlarmParam == null) {
                    break;
                }
                showDelaySettingPage(R.id.dejitter_layout, pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter, 0, 100, getString(R.string.remote_dejitter));
                break;
            case R.id.level_layout:
                if (pirAlarmParam == null) {
                    break;
                }
                showDelaySettingPage(R.id.level_layout, pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive, 0, 100, getString(R.string.remote_sensitivity));
                break;
            case R.id.region_layout:
                openDetectArea();
                break;
            case R.id.mode_layout:
                if (pirAlarmParam == null) {
                    break;
                }
                ArrayList<Integer> selected = new ArrayList<>();
                // The spinner's preselected index is the current type minus 1, for example type 2
                // preselects index 1.
                selected.add(pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType - 1);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("item_titles", modeTitles);
                bundle.putIntegerArrayList("item_selected_ids", selected);
                // The spinner echoes eventId back in its CommonSpinnerEvent, and onMessageEvent
                // uses it to recognise the mode result.
                bundle.putInt("eventId", R.id.mode_layout);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_commonspinner_fragment_flag");
                new ActionEvent("device_manager_3page_action", bundle).post();
                break;
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            if ("channel_choose_aciton".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                if (bundle != null) {
                    bundle.getInt("action_flag_type");
                }
            } else if ("delay_setting_action".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                // A missing bundle gives flag 0, which matches no case, so nothing changes.
                int actionFlag = bundle != null ? bundle.getInt("action_flag") : 0;
                switch (actionFlag) {
                    case R.id.record_time_layout:
                        // The delay page reports under the key "delay" for all three rows, and 5
                        // is used when that key is absent.
                        recordDelay = bundle.getInt("delay", 5);
                        if (!isCvi) {
                            if (pirAlarmParam == null) {
                                return;
                            }
                            pirAlarmParam.stPirAlarmInfo.stPirLink.nRecordLatch = recordDelay;
                            recordTimeText.setText(recordDelay + "");
                        }
                        break;
                    case R.id.dejitter_layout:
                        int delay = bundle.getInt("delay", 5);
                        if (!isCvi) {
                            if (pirAlarmParam == null) {
                                return;
                            }
                            pirAlarmParam.stPirAlarmInfo.stPirLink.nDejitter = delay;
                            dejitterText.setText(delay + "");
                        }
                        break;
                    case R.id.level_layout:
                        int sensitive = bundle.getInt("delay", 5);
                        if (!isCvi) {
                            if (pirAlarmParam == null) {
                                return;
                            }
                            pirAlarmParam.stPirAlarmInfo.stDetectWindow[0].nSensitive = sensitive;
                            levelText.setText(sensitive + "");
                        }
                        break;
                }
            } else if ("modify_detect_show_time_action".equals(event.getAction())) {
                // Same 42-entry, row-major layout that showDetectTime sends; each entry replaces
                // one time section.
                ArrayList<String> time = ((ActionEvent) event).getBundle().getStringArrayList("time");
                if (time == null) {
                    return;
                }
                if (isCvi) {
                    if (coaxialLightInfo == null) {
                        return;
                    }
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 6; j++) {
                            String s = time.get(i * 6 + j);
                            coaxialLightInfo.stuTimeSection[i][j] = parseTimeSection(s);
                        }
                    }
                }
                if (!isCvi) {
                    if (pirAlarmParam == null) {
                        return;
                    }
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 6; j++) {
                            String s = time.get(i * 6 + j);
                            pirAlarmParam.stPirAlarmInfo.stPirLink.stTimeShecule.stuTimeSection[i][j] = parseTimeSection(s);
                        }
                    }
                }
            }
        } else if (event instanceof CommonSpinnerEvent) {
            Bundle bundle = ((CommonSpinnerEvent) event).getBundle();
            // Only results tagged with the mode row's id are applied.
            if (bundle.getInt("eventId") == R.id.mode_layout) {
                int modePosition = bundle.getIntegerArrayList("item_selected_ids").get(0);
                modeText.setText(modeTitles.get(modePosition));
                pirAlarmParam.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType = modePosition + 1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so that save results from the ConfigSaver singleton reach
        // this instance; saveConfig relies on it having run.
        ConfigSaver.getInstance().setCallback(this);
    }

    @Override
    public void onGetMotionInfo(int seq, LoginHandle handle, int channel, CFG_MOTION_INFO motionInfo) {
        // Closes the dialog that openDetectArea showed before starting the fetch.
        dismissProgressDialog();
        // seq 0 means the fetch succeeded; any other value is shown as an error message and
        // motionInfo stays null, so the next click fetches again.
        if (seq == 0) {
            // Kept so that later region clicks skip the fetch and saveConfig also sends the motion
            // settings.
            this.motionInfo = motionInfo;
            Intent intent = new Intent();
            DetectAreaRegion region = new DetectAreaRegion();
            region.regionData = motionInfo.stuRegion[3].byRegion;
            region.colCount = motionInfo.stuRegion[3].nMotionCol;
            region.rowCount = motionInfo.stuRegion[3].nMotionRow;
            Log.e("col", "" + region.colCount);
            Log.e("row", "" + region.rowCount);

            ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(deviceInfo.getDeviceId(), channelId);
            if (channelInfo != null) {
                ARouter.getInstance().build("/DMSSPlayModule/activity/DetectAreaPlayActivity").withInt("channel_id", channelInfo.getId()).withSerializable("regionInfo", region).navigation(getActivity(), requestCode);
            }
        } else {
            showToast(ErrorMessages.getErrorMessage(seq, getActivity()), 0);
        }
    }

    @Override
    public void onGetConfigFailed(int requestSeq) {

    }

    @Override
    public void onSaveLightConfigResult(int requestSeq) {
        if (saveError == 0) {
            saveError = requestSeq;
        }
        if (--pendingSaves > 0) {
            return;
        }
        dismissProgressDialog();
        // 0 means the device accepted all the settings. Leaving the page happens only on success,
        // so after a failure the user can retry with the edits still in place.
        if (saveError == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
            goBack();
        } else {
            showToast(ErrorMessages.getErrorMessage(saveError, getActivity()), 0);
        }
    }

    @Override
    public void onSaveMotionConfigResult(int requestSeq) {
        if (saveError == 0) {
            saveError = requestSeq;
        }
        if (--pendingSaves > 0) {
            return;
        }
        dismissProgressDialog();
        if (saveError == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
            goBack();
        } else {
            showToast(ErrorMessages.getErrorMessage(saveError, getActivity()), 0);
        }
    }

    @Override
    public void onGetCoaxialLightInfo(int requestSeq, NET_CFG_COAXIAL_LIGHT_INFO result) {

    }

    @Override
    public void onGetPirAlarmParam(int requestSeq, NET_OUT_GET_PIR_ALARM_PARAM result) {

    }

    @Override
    public void onGetCoaxialControlIoCaps(int requestSeq, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {

    }

    @Override
    public void onConfigResult(int requestSeq, int errorCode) {

    }
}
