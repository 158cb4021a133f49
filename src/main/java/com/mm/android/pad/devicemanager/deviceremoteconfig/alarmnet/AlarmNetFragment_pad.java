/*
 * Shows and edits a device's network alarm-input configuration (a CFG_NETALARMIN_INFO) on a tablet
 * page. The first config comes in the fragment arguments and is drawn through Handler message 100.
 * Picking another device channel asks AlarmNetConfigManager for that channel's config, and
 * onGetAlarmNetConfig replaces alarmInConfig and redraws. Switch rows keep their state in
 * ImageView tags "on"/"off". Delay, channel and detection-time sub-pages are opened by posting
 * ActionEvents, and their answers come back through onMessageEvent or onActivityResult, keyed by
 * the same flags (102–112), and are written into alarmInConfig. saveConfig copies the tags into
 * the config and sends it; a "disconnect" broadcast raises an alert that leaves the page, deferred
 * to onResume while paused.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.alarmnet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.config.alarmnet.AlarmNetConfigManager;
import com.mm.data.ConfigHelper;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements AlarmNetConfigListener so the manager's fetch and save replies reach this page;
 * onResume registers the instance as the listener each time it resumes.
 */
public class AlarmNetFragment_pad extends BaseMvpFragment implements AlarmNetConfigManager.AlarmNetConfigListener {

    /**
     * Only used by cleanup, which releases it.
     */
    private ConfigHelper deviceHelper;
    /**
     * Comes from the arguments (-1 when absent) and is used to look up the DeviceInfo and the
     * channel names.
     */
    private int deviceId;
    /**
     * Only chooses the dejitter maximum: type 20 allows 100 seconds, any other type 600.
     */
    private int dvrType;
    /**
     * The config being edited; every edit writes into this object in place. When a fetched config
     * arrives it is replaced whole, so edits made to the previous channel's config and not saved
     * are dropped.
     */
    private CFG_NETALARMIN_INFO alarmInConfig;

    /**
     * Device channel that saveConfig targets; taken from the argument config's nChannelID and
     * later from requestedChannel once a fetched config arrives.
     */
    private int channelId = 0;
    /** The channel of the config asked for last; channelId takes it only when that config arrives. */
    private int requestedChannel;
    /**
     * Index of the chosen alarm input among alarmInNames; it only drives the alarm-in label and
     * message 100's arg2, and is not written into the config.
     */
    private int alarmInChannel = 0;

    /**
     * slideOut's listener hides detailParent at the end of the animation, so the panel stays drawn
     * while it slides away.
     */
    private Animation slideInAnimation, slideOutAnimation;

    private View channelLayout;
    private TextView channelText;

    private View startupLayout;
    private ImageView startupIcon;

    private View detailLayout;
    private ImageView detailIcon;
    private View detailParent;

    private View alarmInLayout;
    private TextView alarmInText;

    private View sensorLayout;
    private ImageView sensorIcon;

    private View flashLightLayout;
    private ImageView flashLightIcon;
    private View flashLightDelayLayout;
    private TextView flashLightDelayText;

    private View recordLayout;
    private ImageView recordIcon;
    private View recordDelayLayout;
    private TextView recordDelayText;
    private View recordChannelLayout;
    private TextView recordChannelText;

    private View alarmOutLayout;
    private ImageView alarmOutIcon;
    private View alarmOutDelayLayout;
    private TextView alarmOutDelayText;
    private View alarmOutChannelLayout;
    private TextView alarmOutChannelText;

    private View snapLayout;
    private View snapChannelLayout;
    private TextView snapChannelText;
    private ImageView snapIcon;

    private View detectLayout;
    private TextView detectText;

    private View dejitterLayout;
    private TextView dejitterText;


    /**
     * True only when the arguments report more than one alarm input; false makes message 101 hide
     * the per-channel rows.
     */
    private boolean hasAlarmIn = true;

    /**
     * One label per alarm input, numbered from 01; indexed both by alarmInChannel and by
     * channelId.
     */
    private String[] alarmInNames;
    /**
     * Stays null when alarmOutCount is 0, until showAlarmOutChannels builds it from a channel
     * list.
     */
    private String[] alarmOutNames;
    /**
     * Names from ChannelManager; the channel numbers decoded from the record and snapshot masks
     * index into it.
     */
    private String[] channelNames;
    private Integer alarmInCount = 0;
    private Integer alarmOutCount = 0;
    /**
     * Read from the arguments, then cleared whenever a config has abFlashEn false; nothing here
     * sets it back to true afterwards.
     */
    private boolean flashLightEnabled = true;
    /**
     * Set in initEvent and cleared on unregister, so the receiver is unregistered at most once per
     * registration.
     */
    private DisconnectReceiver disconnectReceiver;

    /**
     * Lets the disconnect receiver tell whether the page is paused, so the alert can wait until
     * the next onResume.
     */
    private enum LifecycleState {
        Pause, Resume
    }

    /**
     * Set only when a disconnect arrives while paused; onResume then shows the exit alert.
     */
    private boolean disconnected = false;
    /**
     * Null until the first onResume; the receiver treats null like Resume and shows the alert at
     * once.
     */
    private LifecycleState lifecycleState;
    /**
     * Monitor shared by the receiver and onResume/onPause so that lifecycleState and disconnected
     * are read and written together.
     */
    private byte[] stateLock = new byte[1];

    /**
     * Null when the id is unknown; initPageData then shows a toast and builds no names and loads
     * nothing.
     */
    private DeviceInfo device;

    /**
     * Kept across view re-creation so the same views, with their tags and listeners, are reused.
     */
    private View rootView;

    // 100: refresh the alarm-in views, 101: hide layouts not needed without several alarm inputs
    private Handler messageHandler = new Handler() {

        // Drops the message when the fragment is not visible, so no view is touched while hidden
        // or detached; a dropped message is not sent again.
        @Override
        public void handleMessage(Message message) {

            if (!isVisible()) {
                return;
            }

            switch (message.what) {
                case 100: {
                    // arg1 picks the label in alarmInNames for the channel row; arg2 is the
                    // alarm-input index shown in the alarm-in row.
                    int deviceCh = message.arg1;
                    int alarmInCh = message.arg2;
                    refreshAlarmIn(deviceCh, alarmInCh);
                    break;
                }

                case 101:
                    hideUnusedLayouts();
                    break;
            }
        }

    };

    /**
     * Builds a space-separated list of names from snapshot channel numbers and skips numbers at or
     * beyond channelNames.length. Example: channels {0, 2} with two names "A","B" gives "A "; an
     * empty array clears the text.
     */
    private void showSnapChannels(int[] channel) {

        StringBuffer channelsBuffer = new StringBuffer();
        for (int i = 0; i < channel.length; i++) {
            int channelNum = channel[i];
            if (channelNum < channelNames.length) {
                channelsBuffer.append(channelNames[channelNum] + " ");
            }
        }
        snapChannelText.setText(channelsBuffer.toString());
    }

    /**
     * Labels are the localized title plus a two-digit 1-based number: a count of 3 gives "… 01",
     * "… 02", "… 03"; a count of 0 gives an empty array.
     */
    private void buildAlarmInNames(int alarmInCount) {

        String title = getString(R.string.remote_alarm_in);
        alarmInNames = new String[alarmInCount];
        for (int i = 0; i < alarmInCount; i++) {
            String name = title + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = name;
        }
    }

    /**
     * Labels use the ids themselves, not their positions; initPageData passes 1..alarmOutCount, so
     * the first label reads "… 01". An empty id array leaves alarmOutNames as it was, possibly
     * null.
     */
    private void buildAlarmOutNames(int[] alarmOutIds) {
        final int length = alarmOutIds.length;

        if (length > 0) {
            String title = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[length];
            for (int i = 0; i < length; i++) {
                String name = title + String.format(Locale.US, " %02d", alarmOutIds[i]);
                alarmOutNames[i] = name;
            }
        }
    }

    /**
     * Redraws every row from alarmInConfig and its stuEventHandler. channelId indexes
     * alarmInNames, so it must be below alarmInCount. Each of the three masks is decoded by
     * ChannelMaskUtils into channel numbers before its names are shown.
     */
    private void refreshAlarmIn(int channelId, int alarmInId) {

        CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
        channelText.setText(alarmInNames[channelId]);
        setSwitch(startupIcon, alarmInConfig.bEnable);

        alarmInText.setText(getString(R.string.remote_alarm_in)
                + String.format(Locale.US, " %02d", alarmInId + 1));

        String second = getString(R.string.remote_second);

        // The detect row shows no summary; its time sections are only shown on the sub-page opened
        // by openDetectTime.
        detectText.setText("");
        dejitterText.setText(String.valueOf(info.nEventLatch) + second);
        // Alarm type 1 shows the sensor switch on; saveConfig writes 1 or 0 back from the tag.
        boolean isSensor = alarmInConfig.nAlarmType == 1;
        setSwitch(sensorIcon, isSensor);

        if (flashLightEnabled) {
            setSwitch(flashLightIcon, info.bFlashEnable);
            flashLightDelayText.setText(info.nFlashLatch + second);
        } else {
            // Once hidden here, these two rows are not made visible again on this page.
            flashLightLayout.setVisibility(View.GONE);
            flashLightDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(recordIcon, info.bRecordEnable);
        recordDelayText.setText(info.nRecordLatch + second);

        int[] channels = ChannelMaskUtils.maskToChannels(info.dwRecordMask);
        showRecordChannels(channels);

        setSwitch(alarmOutIcon, info.bAlarmOutEn);
        alarmOutDelayText.setText(info.nAlarmOutLatch + second);

        // Alarm-out channel numbers index alarmOutNames, not the device channelNames used for
        // record and snapshot.
        channels = ChannelMaskUtils.maskToChannels(info.dwAlarmOutMask);
        showAlarmOutChannels(channels);

        channels = ChannelMaskUtils.maskToChannels(info.dwSnapshot);
        showSnapChannels(channels);

        setSwitch(snapIcon, info.bSnapshotEn);

    }

    /**
     * Posts a request for the delay sub-page with the current value and its allowed range. The
     * page answers with a "delay_setting_action" event whose action_flag matches mActionFlag: 103
     * dejitter, 104 flash light, 105 record, 106 alarm out.
     */
    private void openDelaySetting(int mActionFlag, int delay, int min, int max,
                                  String configTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("delay", delay);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putString("configTitle", configTitle);
        bundle.putInt("action_flag", mActionFlag);
        bundle.putString("device_manager_3page_flag_key",
                "device_manager_teleconfig_delaysetting_fragment_flag");

        ActionEvent event = new ActionEvent("device_manager_3page_action", bundle);
        event.post();
    }

    /**
     * Page data is loaded here, before onCreateView, so when the device is found the name arrays
     * exist by the time initView reads channelNames.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPageData();
    }

    /**
     * Needs arguments holding a CFG_NETALARMIN_INFO under "alamrNetInfo"; its nChannelID is
     * dereferenced directly.
     */
    private void initPageData() {
        CommonUtility.initEnvironment(getActivity());
        deviceHelper = new ConfigHelper();
        Bundle bundle = getArguments();
        flashLightEnabled = bundle.getBoolean("flashLightInfo", true);
        deviceId = bundle.getInt("deviceId", -1);
        dvrType = bundle.getInt("dvrType", 0);
        alarmInCount = bundle.getInt("alarmInCount", 0);
        alarmOutCount = bundle.getInt("alarmOutCount", 0);
        alarmInConfig = (CFG_NETALARMIN_INFO) bundle.getSerializable("alamrNetInfo");
        channelId = alarmInConfig.nChannelID;

        device = DeviceManager.getInstance().getDeviceById(deviceId);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_top_in2);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.push_top_out2);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }
        });
        // With no device, only the toast appears; names stay null and no config is drawn.
        if (device == null) {
            showToast(R.string.common_msg_connect_timeout, 0);
        } else {
            if (alarmInCount > 1) {
                hasAlarmIn = true;
            } else {
                hasAlarmIn = false;
            }
            // Queues the row hiding on the handler, which skips it if the fragment is not visible
            // when the message runs.
            messageHandler.sendEmptyMessage(101);

            // Alarm-out ids run 1..alarmOutCount; a count of 2 gives {1, 2} and labels "… 01", "…
            // 02".
            int[] alarmOutChannelIds = new int[alarmOutCount];
            for (int i = 0; i < alarmOutCount; i++) {
                alarmOutChannelIds[i] = i + 1;
            }
            buildAlarmInNames(alarmInCount);

            buildAlarmOutNames(alarmOutChannelIds);

            channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[]{});

            // First load draws the config that came in the arguments without asking the device.
            loadConfig(channelId, 0, true);

        }
    }

    /**
     * When the cached view is reused it is first removed from its old parent, because a view can
     * only have one parent. initView and initEvent run only on the first inflate, so listeners and
     * the receiver are set up once per fragment instance.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        lazyLoad = false;
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.alarm_motion_config_pad,
                    container, false);
            initView(rootView);
            initEvent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Chooses the name list and the preselected indices for each channel sub-page. Flags 108 and
     * 110 also pass type 100 and preselect one index; 109, 111 and 112 preselect every channel in
     * the matching mask. The answer comes back as "channel_choose_aciton" with action_flag_type
     * and either channelNum (108, 110) or usefulChannel (109, 111, 112). Any other flag posts null
     * arrays.
     */
    private void openChannelChoose(int actionFlag) {
        Bundle args = new Bundle();
        String[] channelNames = null;
        int[] useful = null;
        CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
        switch (actionFlag) {
            case 108:
                args.putInt("type", 100);
                channelNames = alarmInNames;
                // Preselects the current device channel within alarmInNames, matching how
                // refreshAlarmIn labels the channel row.
                useful = new int[]{channelId};
                break;
            case 109:
                channelNames = this.channelNames;
                useful = ChannelMaskUtils.maskToChannels(info.dwRecordMask);
                break;
            case 110:
                args.putInt("type", 100);
                channelNames = alarmInNames;
                useful = new int[]{alarmInChannel};
                break;
            case 111:
                channelNames = alarmOutNames;
                useful = ChannelMaskUtils.maskToChannels(info.dwAlarmOutMask);
                break;
            case 112:
                channelNames = this.channelNames;
                useful = ChannelMaskUtils.maskToChannels(info.dwSnapshot);
                break;
            default:
                break;
        }
        args.putStringArray("channelNames", channelNames);
        args.putIntArray("usefulChannel", useful);
        args.putInt("action_flag_type", actionFlag);
        args.putString("device_manager_3page_flag_key",
                "device_manager_teleconfig_channelchoose_fragment_flag");

        ActionEvent event = new ActionEvent("device_manager_3page_action",
                args);
        event.post();
    }

    /**
     * Same name lookup as showSnapChannels, written to the record-channel row; out-of-range
     * numbers are skipped.
     */
    private void showRecordChannels(int[] channels) {
        StringBuffer channelsBuffer = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int channelNum = channels[i];
            if (channelNum < channelNames.length) {
                channelsBuffer.append(channelNames[channelNum] + " ");
            }
        }
        recordChannelText.setText(channelsBuffer.toString());
    }

    /**
     * When no alarm-out names exist yet, they are built from the given channel numbers, so labels
     * use those numbers and only numbers below the name count are shown. An empty array with no
     * names leaves the text untouched.
     */
    private void showAlarmOutChannels(int[] channels) {
        if (alarmOutNames == null) {
            buildAlarmOutNames(channels);
        }
        if (alarmOutNames != null) {
            StringBuffer channelsBuffer = new StringBuffer();
            for (int i = 0; i < channels.length; i++) {
                int channelNum = channels[i];
                if (channelNum < alarmOutNames.length) {
                    channelsBuffer.append(alarmOutNames[channelNum] + " ");
                }
            }
            alarmOutChannelText.setText(channelsBuffer.toString());
        }
    }

    /**
     * With one or no alarm inputs, hides the channel row and the record and alarm-out channel
     * rows, and restyles the record delay row with the last-item background.
     */
    private void hideUnusedLayouts() {
        if (!hasAlarmIn) {
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout
                    .setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag holds the switch state and must be set before the first toggle, or getTag() returns
     * null; any tag other than "off" switches to "off".
     */
    private void toggleSwitch(ImageView imageView) {
        if (imageView.getTag().equals("off")) {
            imageView.setTag("on");
            imageView.setSelected(true);
        } else {
            imageView.setTag("off");
            imageView.setSelected(false);
        }
    }

    /**
     * Keeps tag and selected state together, since saveConfig reads only the tag.
     */
    private void setSwitch(ImageView imageView, boolean isSwitcherOn) {
        if (isSwitcherOn) {
            imageView.setTag("on");
            imageView.setSelected(true);
        } else {
            imageView.setTag("off");
            imageView.setSelected(false);
        }
    }

    /**
     * Showing sets the panel visible before sliding it in; hiding only starts the slide-out, and
     * the animation listener sets it GONE when done.
     */
    private void toggleDetail() {
        if (detailIcon.getTag().equals("off")) {
            detailIcon.setTag("on");
            detailIcon.setSelected(true);

            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(slideInAnimation);
        } else {
            detailIcon.setTag("off");
            detailIcon.setSelected(false);
            detailParent.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Flattens the 7×6 time sections row by row into 42 strings of the form "mask
     * HH:MM:SS-HH:MM:SS", for example mask 1 from 8:00:00 to 17:30:00 gives "1 08:00:00-17:30:00".
     * The edited list returns through "modify_detect_show_time_action" or result 102, and
     * parseTimeSections reads it in the same order.
     */
    private void openDetectTime() {
        ArrayList<String> times = new ArrayList<>();
        CFG_TIME_SECTION[][] stuTimeSection = alarmInConfig.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                String time = String
                        .format(Locale.US,
                                "%d %02d:%02d:%02d-%02d:%02d:%02d",
                                stuTimeSection[i][j].dwRecordMask,
                                stuTimeSection[i][j].nBeginHour,
                                stuTimeSection[i][j].nBeginMin,
                                stuTimeSection[i][j].nBeginSec,
                                stuTimeSection[i][j].nEndHour,
                                stuTimeSection[i][j].nEndMin,
                                stuTimeSection[i][j].nEndSec);
                times.add(time);
            }
        }

        Bundle args = new Bundle();
        args.putStringArrayList("time", times);
        args.putString("device_manager_3page_flag_key",
                "device_manager_teleconfig_detectshow_fragment_flag");
        ActionEvent event = new ActionEvent("device_manager_3page_action",
                args);
        event.post();
    }

    /**
     * A later load shows a progress dialog and asks the device for channelId's config; the answer
     * arrives in onGetAlarmNetConfig. The first load redraws the current config through message
     * 100, using alarmInChannelId only on that path.
     */
    private void loadConfig(int channelId, int alarmInChannelId,
                            boolean isFirstLoad) {
        CFG_ALARM_MSG_HANDLE info;
        if (!isFirstLoad) {
            showProgressDialog(R.string.common_msg_wait, false);
            // Remembered so the callback knows which channel the arriving config belongs to;
            // channelId itself changes only on success.
            requestedChannel = channelId;
            AlarmNetConfigManager.getInstance().getConfig(
                    device, channelId);
        } else {
            info = alarmInConfig.stuEventHandler;
            if (!info.abFlashEn) {
                flashLightEnabled = false;
            }
            Message msg = new Message();
            // Maps -1 to 0 only in the parameter used for the message; the field keeps its own
            // value.
            if (channelId == -1) {
                channelId = 0;
            }

            msg.what = 100;
            msg.arg1 = channelId;
            msg.arg2 = alarmInChannelId;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Reverses the format from openDetectTime: "1 08:00:00-17:30:00" gives mask 1, begin 8:0:0,
     * end 17:30:0. Input in any other shape throws NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    private void parseTimeSection(String string, CFG_TIME_SECTION cfgTimeSection) {
        String[] strings = string.split(" ");
        cfgTimeSection.dwRecordMask = Integer.parseInt(strings[0]);
        String[] timeStrings = strings[1].split("-");
        String[] time1 = timeStrings[0].split(":");
        String[] time2 = timeStrings[1].split(":");
        cfgTimeSection.nBeginHour = Integer.parseInt(time1[0]);
        cfgTimeSection.nBeginMin = Integer.parseInt(time1[1]);
        cfgTimeSection.nBeginSec = Integer.parseInt(time1[2]);
        cfgTimeSection.nEndHour = Integer.parseInt(time2[0]);
        cfgTimeSection.nEndMin = Integer.parseInt(time2[1]);
        cfgTimeSection.nEndSec = Integer.parseInt(time2[2]);
    }

    /**
     * Needs at least 42 strings; slot j of day i comes from index i*6+j, so day 2 slot 3 reads
     * index 15. Values are written into the existing section objects.
     */
    private void parseTimeSections(ArrayList<String> times) {


        CFG_TIME_SECTION[][] stuTimeSection = alarmInConfig.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                String string = times.get(i * 6 + j);
                parseTimeSection(string, stuTimeSection[i][j]);
            }
        }
    }

    /**
     * Only the switch states are copied here; delays, masks and time sections were already written
     * into the config as each sub-page answered. The result arrives in onSetAlarmNetConfig, which
     * hides the progress dialog.
     */
    private void saveConfig() {
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
        alarmInConfig.bEnable = startupIcon.getTag().equals("on");
        alarmInConfig.nAlarmType = sensorIcon.getTag().equals("on") ? 1
                : 0;
        info.bFlashEnable = flashLightIcon.getTag().equals("on");
        info.bRecordEnable = recordIcon.getTag().equals("on");
        info.bAlarmOutEn = alarmOutIcon.getTag().equals("on");
        info.bSnapshotEn = snapIcon.getTag().equals("on");
        AlarmNetConfigManager.getInstance().setConfig(device,
                channelId, alarmInConfig);
    }

    /**
     * A seq of 0 means success: the requested channel becomes current and its config replaces the
     * edited one. On failure, channelId and alarmInConfig keep their previous values and only a
     * toast appears.
     */
    @Override
    public void onGetAlarmNetConfig(int seq, LoginHandle handle, Integer errorId,
                  Integer imageQuolity, CFG_NETALARMIN_INFO netAlarmInInfo) {
        hideProgressDialog();
        if (seq == 0) {
            channelId = requestedChannel;
            alarmInConfig = netAlarmInInfo;
            CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
            if (!info.abFlashEn) {
                flashLightEnabled = false;
            }
            Message msg = new Message();

            if (channelId == -1) {
                channelId = 0;
            }

            msg.what = 100;
            msg.arg1 = channelId;
            // The alarm-input selection carries over to the new channel's redraw.
            msg.arg2 = alarmInChannel;
            messageHandler.sendMessage(msg);

        } else {
            showToast(R.string.common_msg_get_cfg_failed, 0);
        }
    }

    /**
     * A seq of 0 means the save succeeded; both outcomes close the progress dialog opened by
     * saveConfig.
     */
    @Override
    public void onSetAlarmNetConfig(int seq) {
        hideProgressDialog();
        if (seq == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
        } else {
            showToast(R.string.common_msg_save_cfg_failed, 0);
        }
    }

    /**
     * Cleanup runs before popping the back stack; onDestroy calls cleanup again later.
     */
    private void exitPage() {
        cleanup();
        getFragmentManager().popBackStack();
    }

    /**
     * The null check makes a second call do nothing.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            getActivity().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    private void cleanup() {
        deviceHelper.release();
        release();
        unregisterDisconnectReceiver();

    }

    private void release() {

    }

    /**
     * Runs on the UI thread and skips the dialog when the fragment is not visible. The dialog
     * cannot be cancelled, so confirming is the only way out, and it leaves the page when
     * mustExitPage is set. Exceptions while building the dialog are only printed.
     */
    private void showAlertDialog(final int resId, final boolean mustExitPage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) {
                    return;
                }

                try {
                    CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
                            getActivity());
                    builder.setMessage(resId)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm,
                                    new CommonAlertDialog.DialogClickListener() {

                                        @Override
                                        public void onClick(
                                                CommonAlertDialog dialog,
                                                int which) {
                                            if (mustExitPage) {
                                                exitPage();
                                            }
                                        }
                                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Under the lock, marks the page resumed and shows the alert for a disconnect that arrived
     * while paused, so the receiver cannot interleave between the two steps.
     */
    @Override
    public void onResume() {

        synchronized (stateLock) {
            lifecycleState = LifecycleState.Resume;
            if (disconnected) {
                showAlertDialog(R.string.dev_state_disconnected, true);
            }
        }
        AlarmNetConfigManager.getInstance().setListener(this);
        super.onResume();

    }

    /**
     * Marking Pause under the lock makes a disconnect arriving from now on be deferred instead of
     * shown.
     */
    @Override
    public void onPause() {

        synchronized (stateLock) {
            lifecycleState = LifecycleState.Pause;
        }

        super.onPause();
    }

    /**
     * Registers on the activity for the "disconnect" action; the receiver unregisters itself after
     * the first one it gets.
     */
    @Override
    protected void initEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        getActivity().registerReceiver(disconnectReceiver, filter);
    }

    /**
     * A paused page only records the disconnect; a resumed page (or one with no state yet) shows
     * the exit alert at once. Either way the receiver then unregisters, so later disconnects are
     * ignored.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("disconnect")) {
                synchronized (stateLock) {
                    if (lifecycleState == LifecycleState.Pause) {
                        disconnected = true;
                    } else {
                        showAlertDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }

    /**
     * Binds every row and its click handler. The dejitter and sensor rows start hidden, and the
     * snapshot channel row is hidden when the device has only one channel name.
     */
    @Override
    protected void initView(View contentView) {

        TextView tv = (TextView) contentView.findViewById(R.id.title_center);
        tv.setText(R.string.remote_type_alarm_network);

        ImageView imageView = (ImageView) contentView
                .findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        imageView = (ImageView) contentView
                .findViewById(R.id.title_right_image);
        imageView.setBackgroundResource(R.drawable.title_save_btn);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        channelText = (TextView) contentView
                .findViewById(R.id.alarm_channel);
        channelLayout = contentView
                .findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChoose(108);
            }
        });
        startupIcon = (ImageView) contentView
                .findViewById(R.id.alarm_startup);
        startupLayout = contentView
                .findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(startupIcon);
            }
        });
        detailIcon = (ImageView) contentView
                .findViewById(R.id.alarm_detail);
        detailLayout = contentView
                .findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleDetail();
            }
        });
        detailParent = contentView
                .findViewById(R.id.alarm_detail_parent);

        alarmInText = (TextView) contentView
                .findViewById(R.id.alarm_in);
        alarmInLayout = contentView
                .findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChoose(110);
            }
        });
        detectText = (TextView) contentView
                .findViewById(R.id.alarm_detect);
        detectLayout = contentView
                .findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetectTime();
            }
        });
        dejitterText = (TextView) contentView
                .findViewById(R.id.alarm_dejitter);
        dejitterLayout = contentView
                .findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dejitter range is 0–100 seconds for dvrType 20 and 0–600 for any other type.
                int maxTime = 20 == dvrType ? 100 : 600;
                int delay = alarmInConfig.stuEventHandler.nEventLatch;
                openDelaySetting(103, delay, 0, maxTime,
                        getString(R.string.remote_dejitter));
            }
        });
        dejitterLayout.setVisibility(View.GONE);
        sensorIcon = (ImageView) contentView
                .findViewById(R.id.alarm_sensor);
        sensorLayout = contentView
                .findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(sensorIcon);
            }
        });
        sensorLayout.setVisibility(View.GONE);
        flashLightIcon = (ImageView) contentView
                .findViewById(R.id.alarm_flash_light);
        flashLightLayout = contentView
                .findViewById(R.id.alarm_flashlight_layout);
        flashLightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(flashLightIcon);
            }
        });
        flashLightDelayText = (TextView) contentView
                .findViewById(R.id.alarm_flashlight_delay);
        flashLightDelayLayout = contentView
                .findViewById(R.id.alarm_flashlight_delay_layout);
        flashLightDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInConfig.stuEventHandler.nFlashLatch;
                // The flash-light delay can be chosen from 10 to 300 seconds.
                openDelaySetting(104, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });
        recordIcon = (ImageView) contentView
                .findViewById(R.id.alarm_record);
        recordLayout = contentView
                .findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(recordIcon);
            }
        });
        recordDelayText = (TextView) contentView
                .findViewById(R.id.alarm_record_delay);
        recordDelayLayout = contentView
                .findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInConfig.stuEventHandler.nRecordLatch;
                // The record delay uses the same 10–300 second range as the flash light.
                openDelaySetting(105, delay, 10, 300,
                        getString(R.string.remote_delay));
            }
        });
        recordChannelText = (TextView) contentView
                .findViewById(R.id.alarm_record_channel);
        recordChannelLayout = contentView
                .findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChoose(109);
            }
        });
        alarmOutIcon = (ImageView) contentView
                .findViewById(R.id.alarm_alarmout);
        alarmOutLayout = contentView
                .findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch(alarmOutIcon);
            }
        });
        alarmOutDelayText = (TextView) contentView
                .findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = contentView
                .findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int delay = alarmInConfig.stuEventHandler.nAlarmOutLatch;
                // The alarm-out delay allows 0, unlike the record and flash delays.
                openDelaySetting(106, delay, 0, 300,
                        getString(R.string.remote_delay));
            }
        });
        alarmOutChannelText = (TextView) contentView
                .findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = contentView
                .findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChoose(111);
            }
        });
        snapIcon = (ImageView) contentView
                .findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) contentView
                .findViewById(R.id.snap_channel);
        snapLayout = contentView
                .findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(snapIcon);
            }
        });
        snapChannelLayout = contentView
                .findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChoose(112);
            }
        });
        // Reads channelNames, which initPageData fills before the view is created.
        if (channelNames.length == 1) {
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Handles sub-page answers that come back as activity results, with the same flags and effects
     * as onMessageEvent; only RESULT_OK is handled. With null data the delay cases still run and
     * write 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            int[] usefulChannel;
            String second = getString(R.string.remote_second);
            int delay = data != null ? data.getIntExtra("delay", 0) : 0;
            CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
            switch (requestCode) {
                case 108:
                    if (data != null) {
                        // Fetches the chosen channel's config from the device; the alarm-input
                        // selection is kept.
                        loadConfig(data.getIntExtra("channelNum", 0), alarmInChannel, false);
                    }
                    break;
                case 110:
                    if (data != null) {
                        // Changing the alarm input only relabels and redraws; no config is
                        // fetched.
                        int alarmInId = data.getIntExtra("channelNum", 0);
                        alarmInText.setText(alarmInNames[alarmInId]);
                        alarmInChannel = alarmInId;
                        refreshAlarmIn(channelId, alarmInChannel);
                    }
                    break;
                // Replaces all 42 time sections from the returned list.
                case 102:
                    if (data != null) {
                        ArrayList<String> times = data.getStringArrayListExtra("time");
                        parseTimeSections(times);
                    }
                    break;
                case 103:
                    dejitterText.setText(delay + second);
                    info.nEventLatch = delay;
                    break;
                case 104:
                    flashLightDelayText.setText(delay + second);
                    info.nFlashLatch = delay;
                    break;
                case 105:
                    recordDelayText.setText(delay + second);
                    info.nRecordLatch = delay;
                    break;
                case 109:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        info.dwRecordMask = ChannelMaskUtils.channelsToMask(usefulChannel,
                                info.dwRecordMask);
                        // The mask-present flag is set only when at least one channel was picked;
                        // an empty pick leaves it as it was.
                        if (usefulChannel.length > 0) {
                            info.abRecordMask = true;
                        }

                        showRecordChannels(usefulChannel);
                    }
                    break;
                case 106:
                    alarmOutDelayText.setText(delay + second);
                    info.nAlarmOutLatch = delay;
                    break;
                case 111:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        info.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(
                                usefulChannel, info.dwAlarmOutMask);
                        if (usefulChannel.length > 0) {
                            info.abAlarmOutMask = true;
                        }

                        showAlarmOutChannels(usefulChannel);
                    }
                    break;
                case 112:
                    if (data != null) {
                        usefulChannel = data.getIntArrayExtra("usefulChannel");
                        info.dwSnapshot = ChannelMaskUtils.channelsToMask(
                                usefulChannel, info.dwSnapshot);
                        if (usefulChannel.length > 0) {
                            info.abSnapshot = true;
                        }

                        showSnapChannels(usefulChannel);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Second cleanup path, for when the page is destroyed without exitPage.
     */
    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Routes three kinds of sub-page answers into alarmInConfig. A null bundle leaves the flag at
     * 0, which falls to default and changes nothing.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            // The action string must match the one the channel sub-page posts, spelling included.
            if ("channel_choose_aciton".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                int actionFlag = 0;
                if (bundle != null) {
                    actionFlag = bundle.getInt("action_flag_type");
                }
                int[] usefulChannel;
                CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
                switch (actionFlag) {
                    case 108:
                        if (bundle != null) {
                            // Same as the result path: the new channel's config is fetched and
                            // drawn when it arrives.
                            loadConfig(bundle.getInt("channelNum", 0), alarmInChannel, false);
                        }
                        break;
                    case 110:
                        if (bundle != null) {
                            int alarmInId = bundle.getInt("channelNum", 0);
                            alarmInText.setText(alarmInNames[alarmInId]);
                            alarmInChannel = alarmInId;
                            refreshAlarmIn(channelId, alarmInChannel);
                        }
                        break;
                    case 109:
                        if (bundle != null) {
                            usefulChannel = bundle.getIntArray("usefulChannel");
                            info.dwRecordMask = ChannelMaskUtils.channelsToMask(usefulChannel,
                                    info.dwRecordMask);
                            // As in onActivityResult, an empty pick leaves the mask-present flag
                            // unchanged.
                            if (usefulChannel.length > 0) {
                                info.abRecordMask = true;
                            }

                            showRecordChannels(usefulChannel);
                        }
                        break;
                    case 111:
                        if (bundle != null) {
                            usefulChannel = bundle.getIntArray("usefulChannel");
                            info.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(
                                    usefulChannel, info.dwAlarmOutMask);
                            if (usefulChannel.length > 0) {
                                info.abAlarmOutMask = true;
                            }

                            showAlarmOutChannels(usefulChannel);
                        }
                        break;
                    case 112:
                        if (bundle != null) {
                            usefulChannel = bundle.getIntArray("usefulChannel");
                            info.dwSnapshot = ChannelMaskUtils.channelsToMask(
                                    usefulChannel, info.dwSnapshot);
                            if (usefulChannel.length > 0) {
                                info.abSnapshot = true;
                            }

                            showSnapChannels(usefulChannel);
                        }
                        break;
                    default:
                        break;
                }
            } else if ("delay_setting_action".equals(event.getAction())) {
                // Writes the latch into the config and shows it with the seconds suffix; a delay
                // of 30 shows "30" followed by the localized seconds text.
                Bundle bundle = ((ActionEvent) event).getBundle();
                String second = getString(R.string.remote_second);
                int actionFlag = 0;
                int delay = 0;
                if (bundle != null) {
                    delay = bundle.getInt("delay", 0);
                    actionFlag = bundle.getInt("action_flag");
                }
                CFG_ALARM_MSG_HANDLE info = alarmInConfig.stuEventHandler;
                switch (actionFlag) {
                    case 103:
                        dejitterText.setText(delay + second);
                        info.nEventLatch = delay;
                        break;
                    case 104:
                        flashLightDelayText.setText(delay + second);
                        info.nFlashLatch = delay;
                        break;
                    case 105:
                        recordDelayText.setText(delay + second);
                        info.nRecordLatch = delay;
                        break;
                    case 106:
                        alarmOutDelayText.setText(delay + second);
                        info.nAlarmOutLatch = delay;
                        break;
                    default:
                        break;
                }
            } else if ("modify_detect_show_time_action".equals(event.getAction())) {
                // The edited 42-entry list replaces the time sections in the same day-by-slot
                // order that openDetectTime produced.
                Bundle bundle = ((ActionEvent) event).getBundle();
                if (bundle != null) {
                    ArrayList<String> times = bundle.getStringArrayList("time");
                    parseTimeSections(times);
                }
            }
        }
    }
}
