/*
 * Shows and edits the configuration of one local alarm input on a device. The config object
 * (CFG_ALARMIN_INFO) arrives in the fragment arguments, is edited in place, and is sent back
 * through ConfigService. onCreate runs initPageData, which reads the arguments, builds the name
 * tables and posts a refresh through the handler. onCreateView inflates the layout once and wires
 * the rows. Each row either flips a switch, whose state lives in the ImageView tag as "on" or
 * "off", or posts an ActionEvent that opens a delay, channel or time page. The result of that page
 * comes back through onMessageEvent or onActivityResult and is written into alarmInfo. saveConfig
 * copies the switch tags into alarmInfo before sending it. A "disconnect" broadcast is deferred
 * while the fragment is paused.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.alarmmotion;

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

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.data.ConfigHelper;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmMotionFragment_pad extends BaseMvpFragment implements ConfigService.ConfigCallback
{
    /**
     * These are handler message codes. For UI_REFRESH_DETAIL, arg1 carries the alarm-input channel
     * and arg2 carries the index shown in the detail alarm-in row.
     */
    private static final int UI_REFRESH_DETAIL = 100;
    private static final int UI_HIDE_SINGLE_CHANNEL = 101;
    /**
     * These codes go to the delay, channel and time pages as "action_flag" or "action_flag_type",
     * and the same value is switched on when the result returns. Two equal values would be
     * duplicate case labels in those switches and would not compile.
     */
    private static final int CHOOSE_DETAIL_TIME = 102;
    private static final int CHOOSE_DEJITTER = 103;
    private static final int CHOOSE_FLASHLIGHT_DELAY = 104;
    private static final int CHOOSE_RECORD_DELAY = 105;
    private static final int CHOOSE_ALARM_OUT_DELAY = 106;
    private static final int CHOOSE_ALARM_IN_CHANNEL = 108;
    private static final int CHOOSE_RECORD_CHANNEL = 109;
    private static final int CHOOSE_ALARM_IN_CHANNEL_DETAIL = 110;
    private static final int CHOOSE_ALARM_OUT_CHANNEL = 111;
    private static final int CHOOSE_SNAP_CHANNEL = 112;

    /**
     * Records whether the fragment sits between onPause and onResume. While it is paused, a
     * disconnect is only noted instead of raising a dialog.
     */
    private static enum ViewState
    {
        Pause,
        Resume;
    }

    /**
     * Registered in initListener for the "disconnect" action. When the fragment is paused, it only
     * sets disconnectedWhilePaused, and onResume later turns that flag into the dialog. Otherwise
     * it shows a non-cancelable dialog that closes the fragment on confirm. Either way it
     * unregisters itself after the first disconnect, so later broadcasts no longer reach it.
     */
    private class DisconnectReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("disconnect"))
            {
                // stateLock makes reading viewState and setting the flag atomic with respect to
                // onPause and onResume, so a pause cannot land between the check and the write.
                synchronized (stateLock)
                {
                    if (viewState == ViewState.Pause)
                    {
                        disconnectedWhilePaused = true;
                    }
                    else
                    {
                        // When the user confirms this dialog, finish=true makes it pop the
                        // fragment.
                        showErrorDialog(R.string.dev_state_disconnected, true);
                    }
                }

                unregisterDisconnectReceiver();
            }
        }
    }

    /**
     * Kept across onCreateView calls, so the layout is inflated and its listeners are attached
     * only once per fragment instance.
     */
    private View rootView;
    /**
     * Each switch icon keeps its state twice, as the tag "on" or "off" and as its selected flag.
     * setSwitch and toggleSwitch keep the two in step, and saveConfig reads only the tag.
     */
    private ImageView startupIcon, detailIcon, sensorIcon, flashlightIcon, recordIcon, alarmOutIcon, snapIcon;
    private TextView channelText, alarmInText, detectText, dejitterText, flashlightDelayText, recordDelayText, alarmOutDelayText, recordChannelText,
            alarmOutChannelText, snapChannelText;
    private View alarmInLayout, detailParent, channelLayout, startupLayout, detailLayout, detectLayout, dejitterLayout, sensorLayout,
            flashlightLayout, flashlightDelayLayout, recordLayout, recordDelayLayout, recordChannelLayout, alarmOutLayout, alarmOutDelayLayout,
            alarmOutChannelLayout, snapLayout, snapChannelLayout;

    /**
     * Set in initPageData to true only when alarmInCount is greater than 1. A false value makes
     * hideSingleChannelViews hide the channel-picking rows.
     */
    private boolean hasMultipleAlarmIn = true;
    /**
     * channelId is the alarm input whose config is shown and saved. alarmInChannel is a zero-based
     * index into alarmInNames for the detail alarm-in row; it is displayed plus one.
     */
    private int channelId = 0, alarmInChannel = 0, dvrType, deviceId;
    /** The channel of the config asked for last; channelId takes it only when that config arrives. */
    private int requestedChannel;
    /**
     * These counts come from the arguments, defaulting to 0, and they size the alarm-in and
     * alarm-out name arrays.
     */
    private Integer alarmInCount=0, alarmOutCount=0;
    private DeviceInfo device;
    private ConfigHelper configHelper;
    /**
     * These are video channel names for this device, indexed by the channel numbers that the
     * record and snapshot masks yield.
     */
    private String[] channelNames;
    private String[] alarmInNames;
    private String[] alarmOutNames;
    /**
     * The config being edited. Delay, mask and time changes are written into it as soon as they
     * are picked, while switch changes are copied in only by saveConfig.
     */
    private CFG_ALARMIN_INFO alarmInfo;
    private Animation showAnimation, hideAnimation;
    /**
     * Starts from the "flashLightInfo" argument. It is set to false whenever a held or loaded
     * config has stuEventHandler.abFlashEn false, and nothing sets it back to true.
     */
    private boolean flashLightEnabled = true;
    private boolean disconnectedWhilePaused = false;
    private DisconnectReceiver disconnectReceiver;
    private ViewState viewState;
    /**
     * This one-byte array serves only as the monitor for viewState and disconnectedWhilePaused.
     */
    private byte[] stateLock = new byte[1];
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. Any
     * message that arrives while the fragment is not visible is dropped and is not retried.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (isVisible())
            {
                switch (msg.what)
                {
                    case UI_REFRESH_DETAIL:
                        final int channel = msg.arg1;
                        final int alarmInChannel = msg.arg2;
                        refreshDetail(channel, alarmInChannel);
                        break;
                    case UI_HIDE_SINGLE_CHANNEL:
                        hideSingleChannelViews();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds names of the form prefix followed by a two-digit number that starts at 01. For a
     * count of 3 this gives "<prefix> 01", "<prefix> 02" and "<prefix> 03". A count of 0 yields an
     * empty array. Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private void buildAlarmInNames(int count)
    {
        String alarmInPrefix = getString(R.string.remote_alarm_in);
        alarmInNames = new String[count];
        for (int i = 0; i < count; i++)
        {
            String name = alarmInPrefix + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = name;
        }
    }

    /**
     * Rewrites every row from alarmInfo, including the switches, so any toggle made since the last
     * save is replaced by the stored value. channel must be a valid index into alarmInNames.
     */
    private void refreshDetail(int channel, int alarmInChannel)
    {
        CFG_ALARM_MSG_HANDLE event = alarmInfo.stuEventHandler;

        channelText.setText(alarmInNames[channel]);
        setSwitch(startupIcon, alarmInfo.bEnable);
        // alarmInChannel is zero-based, so a value of 0 displays as "<prefix> 01".
        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", alarmInChannel + 1));

        String second_suffix = getString(R.string.remote_second);
        detectText.setText("");
        // Every delay row shows the stored integer followed by the localized seconds suffix. For
        // example, an nEventLatch of 5 shows as "5" plus the suffix.
        dejitterText.setText(event.nEventLatch + second_suffix);

        // The sensor switch is on only when nAlarmType equals 1. saveConfig writes the value back
        // as 1 or 0.
        boolean sensor_enabled = alarmInfo.nAlarmType == 1;
        setSwitch(sensorIcon, sensor_enabled);
        // Flashlight rows are hidden when the device has no flashlight support
        if (flashLightEnabled)
        {
            setSwitch(flashlightIcon, event.bFlashEnable);
            flashlightDelayText.setText(event.nFlashLatch + second_suffix);
        }
        else
        {
            // Once hidden, these rows stay hidden, because no code makes them visible again.
            flashlightLayout.setVisibility(View.GONE);
            flashlightDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(recordIcon, event.bRecordEnable);
        recordDelayText.setText(event.nRecordLatch + second_suffix);
        // The values returned by maskToChannels are used as indices into channelNames. Values
        // outside the array are skipped by showRecordChannels.
        int record_channels[] = ChannelMaskUtils.maskToChannels(event.dwRecordMask);
        showRecordChannels(record_channels);

        setSwitch(alarmOutIcon, event.bAlarmOutEn);
        alarmOutDelayText.setText(event.nAlarmOutLatch + second_suffix);
        int out_channels[] = ChannelMaskUtils.maskToChannels(event.dwAlarmOutMask);
        showAlarmOutChannels(out_channels);

        int snap_channels[] = ChannelMaskUtils.maskToChannels(event.dwSnapshot);
        showSnapChannels(snap_channels);
        setSwitch(snapIcon, event.bSnapshotEn);
    }

    /**
     * Posts an ActionEvent that asks for the delay page with the current value and its allowed
     * range. The chosen value returns as a "delay_setting_action" event whose "action_flag"
     * selects which latch field and which text are updated.
     */
    private void openDelaySetting(int action_flag, int delay, int min, int max, String title)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("delay", delay);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putString("configTitle", title);
        bundle.putInt("action_flag", action_flag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_delaysetting_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * With flag false, it shows a wait dialog and asks ConfigService for the config of _channelId;
     * the answer arrives in onConfigLoaded. With flag true, it reuses the alarmInfo already held
     * and only posts a refresh. A channel of -1 is shown as channel 0, so refreshDetail never
     * indexes alarmInNames with -1.
     */
    private void loadConfig(int _channelId, final int channelInAlarmIn, boolean flag)
    {
        if (!flag)
        {
            showProgressDialog(R.string.common_msg_wait,false);
            // Only requestedChannel is set here. onConfigLoaded copies it into channelId on
            // success only, so after a failed load channelId still matches the alarmInfo that is
            // still held.
            requestedChannel = _channelId;
            ConfigService.getInstance().getAlarmInConfig(device, _channelId);
        }
        else
        {
            // The flashlight rows are disabled when the held config reports abFlashEn false.
            if (!alarmInfo.stuEventHandler.abFlashEn)
            {
                flashLightEnabled = false;
            }
            Message message = new Message();
            if (_channelId == -1)
            {
                _channelId = 0;
            }
            message.what = UI_REFRESH_DETAIL;
            message.arg1 = _channelId;
            message.arg2 = channelInAlarmIn;
            handler.sendMessage(message);
        }
    }

    /**
     * Flips a switch. Any tag other than "off" counts as on and is switched off, so the icon needs
     * a tag already set, normally by setSwitch during refreshDetail.
     */
    private void toggleSwitch(ImageView toggle)
    {
        if (toggle.getTag().equals("off"))
        {
            toggle.setTag("on");
            toggle.setSelected(true);
        }
        else
        {
            toggle.setTag("off");
            toggle.setSelected(false);
        }
    }

    private void setSwitch(ImageView toggle, boolean isOn)
    {
        if (isOn)
        {
            toggle.setTag("on");
            toggle.setSelected(true);
        }
        else
        {
            toggle.setTag("off");
            toggle.setSelected(false);
        }
    }

    /**
     * ConfigService calls this back after getAlarmInConfig; it is registered as the listener in
     * onResume. The wait dialog is dismissed whether or not the load succeeded. A result of 0
     * means success: the fragment then adopts the requested channel and the new config, and posts
     * a refresh that keeps the current alarmInChannel.
     */
    @Override
    public void onConfigLoaded(final int result, LoginHandle deviceHandle, Integer channelCount, Integer deviceType, CFG_ALARMIN_INFO alarmMotionInfo)
    {
        dismissProgressDialog();
        if (result == 0)
        {
            channelId = requestedChannel;
            this.alarmInfo = alarmMotionInfo;
            if (!this.alarmInfo.stuEventHandler.abFlashEn)
            {
                flashLightEnabled = false;
            }

            Message message = new Message();
            if (channelId == -1)
            {
                channelId = 0;
            }
            message.what = UI_REFRESH_DETAIL;
            message.arg1 = channelId;
            message.arg2 = alarmInChannel;
            // The refresh is routed through the handler, so it runs on the handler's thread and
            // only while the fragment is visible.
            handler.sendMessage(message);
        }
        else
        {
            // On failure, only a toast is shown, and channelId and alarmInfo keep their previous
            // values.
            showToastInfo(R.string.common_msg_get_cfg_failed, 0);
        }
    }

    /**
     * Parses one string of the form "mask HH:MM:SS-HH:MM:SS", the format that
     * openDetectTimeSettings produces. For example, "1 08:00:00-17:30:00" gives a mask of 1, a
     * begin time of 8:0:0 and an end time of 17:30:0. A malformed string throws
     * NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    private void parseTimeSection(String time, CFG_TIME_SECTION timeSection)
    {
        String[] mask_time = time.split(" ");
        timeSection.dwRecordMask = Integer.parseInt(mask_time[0]);
        String[] two_times = mask_time[1].split("-");
        String[] begin = two_times[0].split(":");
        String[] end = two_times[1].split(":");
        timeSection.nBeginHour = Integer.parseInt((begin[0]));
        timeSection.nBeginMin = Integer.parseInt((begin[1]));
        timeSection.nBeginSec = Integer.parseInt((begin[2]));
        timeSection.nEndHour = Integer.parseInt((end[0]));
        timeSection.nEndMin = Integer.parseInt((end[1]));
        timeSection.nEndSec = Integer.parseInt((end[2]));
    }

    /**
     * Expects at least 42 strings in row-major order at index week*6+day; week 2, day 3 reads
     * index 15. It overwrites the existing section objects inside alarmInfo.stuTimeSection, which
     * must be at least 7 by 6.
     */
    private void parseTimeSections(ArrayList<String> time)
    {
        CFG_TIME_SECTION[][] timeSections = alarmInfo.stuTimeSection;
        for (int week = 0; week < 7; week++)
        {
            for (int day = 0; day < 6; day++)
            {
                parseTimeSection(time.get(week * 6 + day), timeSections[week][day]);
            }
        }
    }

    /**
     * Joins the names of the given channels, each followed by a space. Any channel with no entry
     * in channelNames is skipped, and an empty array clears the text.
     */
    private void showRecordChannels(int[] channels)
    {
        StringBuffer showNames = new StringBuffer();
        for (int i = 0; i < channels.length; i++)
        {
            int channel = channels[i];
            if (channel < channelNames.length)
            {
                showNames.append(channelNames[channel] + " ");
            }
        }
        recordChannelText.setText(showNames.toString());
    }

    /**
     * Posts the work to the UI thread. The dialog is shown only if the fragment is visible at that
     * moment; otherwise it is dropped. Any exception raised while building or showing the dialog
     * is printed and swallowed.
     */
    private void showErrorDialog(final int resId, final boolean finish)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (isVisible())
                {
                    try
                    {
                        new CommonAlertDialog.Builder(getActivity()).setMessage(resId).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener()
                        {

                            @Override
                            public void onClick(CommonAlertDialog dialog, int which)
                            {
                                if (finish)
                                {
                                    closeFragment();
                                }
                            }
                        }).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses the same joining as showRecordChannels, with video channel names, applied to the
     * snapshot row.
     */
    private void showSnapChannels(int[] channels)
    {
        StringBuffer showNames = new StringBuffer();
        for (int i = 0; i < channels.length; i++)
        {
            int channel = channels[i];
            if (channel < channelNames.length)
            {
                showNames.append(channelNames[channel] + " ");
            }
        }
        snapChannelText.setText(showNames.toString());
    }

    /**
     * Runs from onCreate, before any view exists. The "alarmMotionInfo" argument is required,
     * because its nChannelID is read directly. If the device id is unknown, only a toast is shown
     * and nothing below that check runs, which leaves the name tables unbuilt.
     */
    private void initPageData()
    {
        CommonUtility.initEnvironment(getActivity());
        configHelper = new ConfigHelper();
        Bundle bundle = getArguments();
        flashLightEnabled = bundle.getBoolean("flashLightInfo", true);
        deviceId = bundle.getInt("deviceId", -1);
        dvrType = bundle.getInt("dvrType", 0);
        alarmInCount = bundle.getInt("alarmInCount", 0);
        alarmOutCount = bundle.getInt("alarmOutCount", 0);

        // This is the object that every later edit mutates and that saveConfig sends.
        alarmInfo = (CFG_ALARMIN_INFO) bundle.getSerializable("alarmMotionInfo");
        channelId = alarmInfo.nChannelID;

        device = DeviceManager.getInstance().getDeviceById(deviceId);

        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
        // The show path makes detailParent visible before it animates, while the hide path makes
        // it GONE only when the hide animation ends, so the collapse stays visible until then.
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                detailParent.setVisibility(View.GONE);
            }
        });

        if (device == null)
        {
            showToastInfo(R.string.common_msg_connect_timeout, 0);
            return;
        }

        // The Integer alarmInCount is unboxed here. Counts of 0 or 1 both count as a single input.
        if (alarmInCount>1)
        {
            hasMultipleAlarmIn = true;
        }
        else
        {
            hasMultipleAlarmIn = false;
        }
        // Posted through the handler rather than called directly. The handler ignores the message
        // unless the fragment is visible when it is processed.
        handler.sendEmptyMessage(UI_HIDE_SINGLE_CHANNEL);

        // Alarm-out numbers run from 1 to the count. A count of 2 gives {1, 2}, which
        // buildAlarmOutNames turns into "<prefix> 01" and "<prefix> 02". A count of 0 leaves
        // alarmOutNames null.
        int[] alarmOutChannelNames = new int[alarmOutCount];
        for (int i = 0; i < alarmOutCount; i++)
        {
            alarmOutChannelNames[i] = i + 1;
        }
        buildAlarmInNames(alarmInCount);
        buildAlarmOutNames(alarmOutChannelNames);
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        // flag true shows the config passed in the arguments without fetching it again, and the
        // detail alarm-in index starts at 0.
        loadConfig(channelId, 0, true);

    }

    /**
     * Chooses the candidate names and the preselected channels for the channel page, then posts an
     * ActionEvent. The two alarm-in choosers add "type" 100 and preselect only the current index.
     * The record, alarm-out and snapshot choosers preselect the channels decoded from their masks.
     * An unknown action sends null arrays. The selection returns as a "channel_choose_aciton"
     * event carrying the same action_flag_type.
     */
    private void openChannelChooser(int action_flag_type)
    {
        String[] channel_names = null;
        int useful_channels[] = null;
        Bundle bundle = new Bundle();
        CFG_ALARM_MSG_HANDLE alarmEventHandler = alarmInfo.stuEventHandler;
        switch (action_flag_type)
        {
            case CHOOSE_ALARM_IN_CHANNEL:
                bundle.putInt("type", 100);
                useful_channels = new int[]{channelId};
                channel_names = alarmInNames;
                break;

            case CHOOSE_RECORD_CHANNEL:
                useful_channels = ChannelMaskUtils.maskToChannels(alarmEventHandler.dwRecordMask);
                channel_names = channelNames;
                break;

            case CHOOSE_ALARM_IN_CHANNEL_DETAIL:
                bundle.putInt("type", 100);
                useful_channels = new int[]{alarmInChannel};
                channel_names = alarmInNames;
                break;

            case CHOOSE_ALARM_OUT_CHANNEL:
                useful_channels = ChannelMaskUtils.maskToChannels(alarmEventHandler.dwAlarmOutMask);
                channel_names = alarmOutNames;
                break;

            case CHOOSE_SNAP_CHANNEL:
                useful_channels = ChannelMaskUtils.maskToChannels(alarmEventHandler.dwSnapshot);
                channel_names = channelNames;
                break;
            default:
                break;
        }

        bundle.putStringArray("channelNames", channel_names);
        bundle.putIntArray("usefulChannel", useful_channels);
        bundle.putInt("action_flag_type", action_flag_type);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * If no alarm-out names exist yet, it builds them from the given channel values themselves.
     * For {0, 2} that gives "<prefix> 00" and "<prefix> 02". The loop then shows only channel 0,
     * because 2 is not below the array length of 2. An empty array leaves the names null and the
     * text unchanged.
     */
    private void showAlarmOutChannels(int[] channels)
    {
        if (alarmOutNames == null)
        {
            buildAlarmOutNames(channels);
        }
        if (alarmOutNames != null)
        {
            StringBuffer showNames = new StringBuffer();
            for (int i = 0; i < channels.length; i++)
            {
                int channel = channels[i];
                if (channel < alarmOutNames.length)
                {
                    showNames.append(alarmOutNames[channel] + " ");
                }
            }
            alarmOutChannelText.setText(showNames.toString());
        }
    }


    /**
     * With a single alarm input, hides the channel, record-channel and alarm-out-channel rows, and
     * gives the record-delay row the table_last_item background.
     */
    private void hideSingleChannelViews()
    {
        if (!hasMultipleAlarmIn)
        {
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty array returns without touching alarmOutNames, so the previous value, possibly null,
     * remains. Each name uses the channel value as its number, not its position in the array.
     */
    private void buildAlarmOutNames(int[] channels)
    {
        if (channels.length > 0)
        {
            String alarmOutPrefix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[channels.length];
            for (int i = 0; i < channels.length; i++)
            {
                String name = alarmOutPrefix + String.format(Locale.US, " %02d", channels[i]);
                alarmOutNames[i] = name;
            }
        }
    }

    /**
     * The detail icon tag follows the same "on"/"off" convention as the switches. The show path
     * makes detailParent visible before animating, and the hide path leaves the hiding to the
     * listener set in initPageData.
     */
    private void toggleDetail()
    {
        if (detailIcon.getTag().equals("off"))
        {
            detailIcon.setTag("on");
            detailIcon.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(showAnimation);
        }
        else
        {
            detailIcon.setTag("off");
            detailIcon.setSelected(false);
            detailParent.startAnimation(hideAnimation);
        }
    }

    /**
     * Flattens the 7 by 6 time grid into 42 strings at index week*6+day, each written as "mask
     * HH:MM:SS-HH:MM:SS". A section with mask 1 from 8:00:00 to 17:30:00 becomes "1
     * 08:00:00-17:30:00". The edited list returns through "modify_detect_show_time_action" or the
     * CHOOSE_DETAIL_TIME result and is parsed back by parseTimeSections.
     */
    private void openDetectTimeSettings()
    {
        ArrayList<String> times = new ArrayList<String>();
        CFG_TIME_SECTION[][] timeSections = alarmInfo.stuTimeSection;

        for (int week = 0; week < 7; week++)
        {
            for (int day = 0; day < 6; day++)
            {
                times.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", timeSections[week][day].dwRecordMask, timeSections[week][day].nBeginHour,
                        timeSections[week][day].nBeginMin, timeSections[week][day].nBeginSec, timeSections[week][day].nEndHour, timeSections[week][day].nEndMin,
                        timeSections[week][day].nEndSec));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", times);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detectshow_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Delays, masks and time sections are already in alarmInfo, so only the switch tags still need
     * copying. The config is sent for channelId, and the outcome arrives in onConfigSaved.
     */
    private void saveConfig()
    {
        showProgressDialog(R.string.common_msg_wait,false);
        CFG_ALARM_MSG_HANDLE alarmEventHandler = alarmInfo.stuEventHandler;

        alarmInfo.bEnable = startupIcon.getTag().equals("on");
        // The sensor switch maps back to nAlarmType as 1 when on and 0 when off, which mirrors the
        // test in refreshDetail.
        alarmInfo.nAlarmType = sensorIcon.getTag().equals("on") ? 1 : 0;
        alarmEventHandler.bFlashEnable = flashlightIcon.getTag().equals("on");
        alarmEventHandler.bRecordEnable = recordIcon.getTag().equals("on");
        alarmEventHandler.bAlarmOutEn = alarmOutIcon.getTag().equals("on");
        alarmEventHandler.bSnapshotEn = snapIcon.getTag().equals("on");
        ConfigService.getInstance().setAlarmInConfig(this.device, this.channelId, this.alarmInfo);

    }

    /**
     * ConfigService calls this back for setAlarmInConfig. A result of 0 means success, and the
     * wait dialog is dismissed in both cases.
     */
    @Override
    public void onConfigSaved(int result)
    {
        dismissProgressDialog();
        if (result == 0)
        {
            showToastInfo(R.string.common_msg_save_cfg_success, 20000);
        }
        else
        {
            showToastInfo(R.string.common_msg_save_cfg_failed, 0);
        }
    }

    private void clearState()
    {
    }

    /**
     * Called from both closeFragment and onDestroy, so it can run twice. The receiver step does
     * nothing on a second call, because unregisterDisconnectReceiver clears the field.
     */
    private void releaseResources()
    {
        configHelper.release();
        clearState();
        unregisterDisconnectReceiver();
    }

    private void closeFragment()
    {
        releaseResources();
        // Pops this fragment off the back stack after its resources are released.
        getFragmentManager().popBackStack();
    }

    /**
     * The field is cleared after unregistering, so a second call from the receiver, closeFragment
     * or onDestroy skips the unregister.
     */
    private void unregisterDisconnectReceiver()
    {
        if (disconnectReceiver != null)
        {
            getActivity().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    /**
     * Called once from onCreateView on first inflation. It binds each row and its click action. It
     * reads channelNames at the end, so initPageData must already have built that array.
     */
    @Override
    protected void initView(View parent)
    {
        TextView titleTextView = ((TextView) parent.findViewById(R.id.title_center));
        titleTextView.setText(R.string.remote_type_alarm_local);

        ImageView backBtn = (ImageView) parent.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeFragment();
            }
        });

        ImageView saveButton = (ImageView) parent.findViewById(R.id.title_right_image);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving sends the current alarmInfo with the switch states copied in. The edits
                // made through the pages are already in alarmInfo.
                saveConfig();
            }
        });

        channelText = (TextView) parent.findViewById(R.id.alarm_channel);
        channelLayout = parent.findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser(CHOOSE_ALARM_IN_CHANNEL);
            }
        });

        startupIcon = (ImageView) parent.findViewById(R.id.alarm_startup);
        startupLayout = parent.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(startupIcon);
            }
        });

        detailIcon = (ImageView) parent.findViewById(R.id.alarm_detail);
        detailLayout = parent.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleDetail();
            }
        });

        detailParent = parent.findViewById(R.id.alarm_detail_parent);

        alarmInText = (TextView) parent.findViewById(R.id.alarm_in);
        alarmInLayout = parent.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser(CHOOSE_ALARM_IN_CHANNEL_DETAIL);
            }
        });

        detectText = (TextView) parent.findViewById(R.id.alarm_detect);
        detectLayout = parent.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDetectTimeSettings();
            }
        });

        dejitterText = (TextView) parent.findViewById(R.id.alarm_dejitter);
        dejitterLayout = parent.findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dejitter range is 0 to 600, narrowed to 0 to 100 when dvrType equals 20.
                int max = 600;
                if (20 == dvrType)
                {
                    max = 100;
                }
                int delay = alarmInfo.stuEventHandler.nEventLatch;
                openDelaySetting(CHOOSE_DEJITTER, delay, 0, max, getString(R.string.remote_dejitter));
            }
        });

        sensorIcon = (ImageView) parent.findViewById(R.id.alarm_sensor);
        sensorLayout = parent.findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(sensorIcon);
            }
        });

        flashlightIcon = (ImageView) parent.findViewById(R.id.alarm_flash_light);
        flashlightLayout = parent.findViewById(R.id.alarm_flashlight_layout);
        flashlightLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(flashlightIcon);
            }
        });

        flashlightDelayText = (TextView) parent.findViewById(R.id.alarm_flashlight_delay);
        flashlightDelayLayout = parent.findViewById(R.id.alarm_flashlight_delay_layout);
        flashlightDelayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int delay = alarmInfo.stuEventHandler.nFlashLatch;
                // The flashlight and record delays both use a range of 10 to 300. The alarm-out
                // delay below uses 0 to 300.
                openDelaySetting(CHOOSE_FLASHLIGHT_DELAY, delay, 10, 300, getString(R.string.remote_delay));
            }
        });

        recordIcon = (ImageView) parent.findViewById(R.id.alarm_record);
        recordLayout = parent.findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(recordIcon);
            }
        });

        recordDelayText = (TextView) parent.findViewById(R.id.alarm_record_delay);
        recordDelayLayout = parent.findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int delay = alarmInfo.stuEventHandler.nRecordLatch;
                openDelaySetting(CHOOSE_RECORD_DELAY, delay, 10, 300, getString(R.string.remote_delay));
            }
        });

        recordChannelText = (TextView) parent.findViewById(R.id.alarm_record_channel);
        recordChannelLayout = parent.findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser(CHOOSE_RECORD_CHANNEL);
            }
        });

        alarmOutIcon = (ImageView) parent.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = parent.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(alarmOutIcon);
            }
        });

        alarmOutDelayText = (TextView) parent.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = parent.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int delay = alarmInfo.stuEventHandler.nAlarmOutLatch;
                openDelaySetting(CHOOSE_ALARM_OUT_DELAY, delay, 0, 300, getString(R.string.remote_delay));
            }
        });

        alarmOutChannelText = (TextView) parent.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = parent.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser(CHOOSE_ALARM_OUT_CHANNEL);
            }
        });

        snapIcon = (ImageView) parent.findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) parent.findViewById(R.id.snap_channel);
        snapLayout = parent.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSwitch(snapIcon);
            }
        });

        snapChannelLayout = parent.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openChannelChooser(CHOOSE_SNAP_CHANNEL);
            }
        });
        // With only one video channel, the snapshot channel chooser is hidden.
        if (channelNames.length == 1)
        {
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPresenter()
    {
    }

    /**
     * Called once per instance from onCreateView. The receiver lives until the first disconnect or
     * until releaseResources runs.
     */
    @Override
    protected void initListener()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        getActivity().registerReceiver(disconnectReceiver, filter);
    }

    /**
     * Mirrors the handling in onMessageEvent for results delivered as activity results, acting
     * only on RESULT_OK. With no data, time stays 0, so a delay result without an intent still
     * writes 0. For CHOOSE_DEJITTER, the text becomes "0" plus the suffix and nEventLatch becomes
     * 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            String second_suffix = getString(R.string.remote_second);
            int time = 0;
            if (data != null)
            {
                time = data.getIntExtra("delay", 0);
            }

            CFG_ALARM_MSG_HANDLE alarmEventHandler = alarmInfo.stuEventHandler;

            switch (requestCode)
            {
                case CHOOSE_DEJITTER:
                    dejitterText.setText(time + second_suffix);
                    alarmEventHandler.nEventLatch = time;
                    break;

                case CHOOSE_FLASHLIGHT_DELAY:
                    flashlightDelayText.setText(time + second_suffix);
                    alarmEventHandler.nFlashLatch = time;
                    break;

                case CHOOSE_RECORD_DELAY:
                    recordDelayText.setText(time + second_suffix);
                    alarmEventHandler.nRecordLatch = time;
                    break;

                case CHOOSE_ALARM_OUT_DELAY:
                    alarmOutDelayText.setText(time + second_suffix);
                    alarmEventHandler.nAlarmOutLatch = time;
                    break;

                // Choosing a different alarm input reloads that input's config from the device
                // instead of reusing alarmInfo.
                case CHOOSE_ALARM_IN_CHANNEL:
                    if (data != null)
                    {
                        loadConfig(data.getIntExtra("channelNum", 0), alarmInChannel, false);
                    }
                    break;

                case CHOOSE_RECORD_CHANNEL:
                    if (data != null)
                    {
                        int[] record_channels = data.getIntArrayExtra("usefulChannel");
                        // channelsToMask is also given the old mask. abRecordMask is set to true
                        // only for a non-empty selection and is never cleared here.
                        alarmEventHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(record_channels, alarmEventHandler.dwRecordMask);
                        if (record_channels.length > 0)
                        {
                            alarmEventHandler.abRecordMask = true;
                        }
                        showRecordChannels(record_channels);
                    }
                    break;

                case CHOOSE_ALARM_IN_CHANNEL_DETAIL:
                    if (data != null)
                    {
                        int channel = data.getIntExtra("channelNum", 0);
                        // The chosen number indexes alarmInNames, so it must be below
                        // alarmInCount.
                        alarmInText.setText(alarmInNames[channel]);
                        alarmInChannel = channel;
                        refreshDetail(channelId, alarmInChannel);
                    }
                    break;

                case CHOOSE_ALARM_OUT_CHANNEL:
                    if (data != null)
                    {
                        int[] out_channels = data.getIntArrayExtra("usefulChannel");
                        alarmEventHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(out_channels, alarmEventHandler.dwAlarmOutMask);
                        if (out_channels.length > 0)
                        {
                            alarmEventHandler.abAlarmOutMask = true;
                        }
                        showAlarmOutChannels(out_channels);
                    }
                    break;

                case CHOOSE_SNAP_CHANNEL:
                    if (data != null)
                    {
                        int[] snap_channels = data.getIntArrayExtra("usefulChannel");
                        alarmEventHandler.dwSnapshot = ChannelMaskUtils.channelsToMask(snap_channels, alarmEventHandler.dwSnapshot);
                        if (snap_channels.length > 0)
                        {
                            alarmEventHandler.abSnapshot = true;
                        }
                        showSnapChannels(snap_channels);
                    }
                    break;

                // The 42 edited strings are parsed back into the section objects of alarmInfo.
                case CHOOSE_DETAIL_TIME:
                    if (data != null)
                    {
                        ArrayList<String> times = data.getStringArrayListExtra("time");
                        parseTimeSections(times);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * initPageData runs before any view exists, so it only reads arguments and builds data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initPageData();
    }

    /**
     * Reuses the cached rootView when the fragment's view is recreated. The view must first be
     * detached from its old parent, because Android refuses to add a view that already has one.
     * initView and initListener run only on the first inflation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        viewDestroyed = false;
        if (rootView != null)
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }
        else
        {
            rootView = inflater.inflate(R.layout.alarm_motion_config_pad, container, false);
            initView(rootView);
            initListener();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
    }

    @Override
    public void onDestroy()
    {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Receives the results of the pages opened by this fragment as ActionEvents.
     * "channel_choose_aciton" and "delay_setting_action" are dispatched on the flag sent when the
     * page was opened, and "modify_detect_show_time_action" carries the 42 time strings. A missing
     * bundle gives flag 0, which matches no case.
     */
    @Override
    public void onMessageEvent(BaseEvent message)
    {

        super.onMessageEvent(message);
        if (message instanceof ActionEvent)
        {
            String action = message.getCode();
            if ("channel_choose_aciton".equals(action))
            {
                Bundle bundle = ((ActionEvent) message).getBundle();
                int action_flag_type = (bundle != null) ? bundle.getInt("action_flag_type") : 0;

                CFG_ALARM_MSG_HANDLE alarmEventHandler = alarmInfo.stuEventHandler;
                switch (action_flag_type)
                {
                    case CHOOSE_ALARM_IN_CHANNEL:
                        if (bundle != null)
                        {
                            // As in onActivityResult, choosing another alarm input fetches that
                            // input's config instead of reusing alarmInfo.
                            loadConfig(bundle.getInt("channelNum", 0), alarmInChannel, false);
                        }
                        break;

                    case CHOOSE_ALARM_OUT_CHANNEL:
                        if (bundle != null)
                        {
                            int[] out_channels = bundle.getIntArray("usefulChannel");
                            // The new mask is built from the selection and the old mask, then the
                            // row text is refreshed from the same selection.
                            alarmEventHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(out_channels, alarmEventHandler.dwAlarmOutMask);
                            if (out_channels.length > 0)
                            {
                                alarmEventHandler.abAlarmOutMask = true;
                            }
                            showAlarmOutChannels(out_channels);
                        }
                        break;

                    case CHOOSE_ALARM_IN_CHANNEL_DETAIL:
                        if (bundle != null)
                        {
                            int channel = bundle.getInt("channelNum", 0);
                            alarmInText.setText(alarmInNames[channel]);
                            alarmInChannel = channel;
                            // Re-renders every row, so switch toggles that are not yet saved
                            // revert to the values in alarmInfo.
                            refreshDetail(channelId, alarmInChannel);
                        }
                        break;

                    case CHOOSE_RECORD_CHANNEL:
                        if (bundle != null)
                        {
                            int[] record_channels = bundle.getIntArray("usefulChannel");
                            alarmEventHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(record_channels, alarmEventHandler.dwRecordMask);
                            if (record_channels.length > 0)
                            {
                                alarmEventHandler.abRecordMask = true;
                            }
                            showRecordChannels(record_channels);
                        }
                        break;
                    case CHOOSE_SNAP_CHANNEL:
                        if (bundle != null)
                        {
                            int[] snap_channels = bundle.getIntArray("usefulChannel");
                            alarmEventHandler.dwSnapshot = ChannelMaskUtils.channelsToMask(snap_channels, alarmEventHandler.dwSnapshot);
                            if (snap_channels.length > 0)
                            {
                                alarmEventHandler.abSnapshot = true;
                            }
                            showSnapChannels(snap_channels);
                        }
                        break;
                    default:
                        break;
                }
            }
            else if ("delay_setting_action".equals(action))
            {
                Bundle bundle = ((ActionEvent) message).getBundle();
                String second_suffix = getString(R.string.remote_second);
                int time = 0;
                // With no bundle, time stays 0 and action_flag stays 0, so no case matches and
                // nothing changes.
                int action_flag = 0;
                if (bundle != null)
                {
                    time = bundle.getInt("delay", 0);
                    action_flag = bundle.getInt("action_flag");
                }
                CFG_ALARM_MSG_HANDLE alarmEventHandler = alarmInfo.stuEventHandler;

                switch (action_flag)
                {
                    case CHOOSE_DEJITTER:
                        dejitterText.setText(time + second_suffix);
                        alarmEventHandler.nEventLatch = time;
                        break;

                    case CHOOSE_FLASHLIGHT_DELAY:
                        flashlightDelayText.setText(time + second_suffix);
                        alarmEventHandler.nFlashLatch = time;
                        break;

                    case CHOOSE_RECORD_DELAY:
                        recordDelayText.setText(time + second_suffix);
                        alarmEventHandler.nRecordLatch = time;
                        break;

                    case CHOOSE_ALARM_OUT_DELAY:
                        alarmOutDelayText.setText(time + second_suffix);
                        alarmEventHandler.nAlarmOutLatch = time;
                        break;
                    default:
                        break;
                }
            }
            else if ("modify_detect_show_time_action".equals(action))
            {
                Bundle bundle = ((ActionEvent) message).getBundle();
                if (bundle != null)
                {
                    ArrayList<String> times = bundle.getStringArrayList("time");
                    parseTimeSections(times);
                }
            }
        }
    }

    /**
     * The state is set under the lock before the superclass pause runs, so a disconnect arriving
     * from then on is deferred.
     */
    @Override
    public void onPause()
    {
        synchronized (stateLock)
        {
            viewState = ViewState.Pause;
        }
        super.onPause();
    }

    /**
     * A disconnect noted while the fragment was paused is shown here, under the same lock. Setting
     * this fragment as the ConfigService listener on each resume is what routes onConfigLoaded and
     * onConfigSaved to it.
     */
    @Override
    public void onResume()
    {
        synchronized (stateLock)
        {
            viewState = ViewState.Resume;

            if (disconnectedWhilePaused)
            {
                showErrorDialog(R.string.dev_state_disconnected, true);
            }
        }
        ConfigService.getInstance().setListener(this);
        super.onResume();
    }
}
