/*
 * Edits the alarm-linkage settings of one device channel: the enable switch, flash, record,
 * alarm-out and snapshot switches, their delays, their channel masks and the weekly time table,
 * all held in one CFG_NET_MONITOR_ABORT_INFO object (netInfo). onCreate reads the starting config
 * and channel lists from the fragment arguments, and the handler then fills the views from
 * netInfo. Picking another channel asks ConfigManager for that channel's config, which comes back
 * through onConfigReceived. Delay, channel and time-table pickers are opened by posting
 * ActionEvents, and their results return through onMessageEvent (or onActivityResult), which write
 * straight into netInfo. save() copies the switch states into netInfo and sends it to the device,
 * and a "disconnect" broadcast shows a dialog that goes back, deferred until onResume if the page
 * is paused.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutline;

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
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.remote.config.ConfigManager;
import com.mm.data.ConfigHelper;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmIpcOutlineFragment_pad extends BaseMvpFragment implements ConfigManager.ConfigCallback {

    /**
     * Set in initPageData to alarmInCount > 1; updateLayout reads it to hide the per-channel rows
     * when it is false.
     */
    private boolean multiAlarmIn = true; //判断当前 通道是否多防区 false: 单防区
    private int selectedChannel = 0; //当前选择要配置的通道
    /** The channel of the config asked for last; selectedChannel takes it only when that config arrives. */
    private int requestedChannel;
    private int alarmInChannel = 0; //报警输入通道
    /**
     * Taken from the fragment arguments in initPageData and only read afterwards; alarmOutCount
     * sizes the alarm-out name list.
     */
    private Integer alarmInCount = 0;
    private Integer alarmOutCount = 0;
    /**
     * Starts from the "flashLightInfo" argument and is forced to false whenever a loaded config
     * has abFlashEn false; nothing in this class sets it back to true, so once false the flash
     * rows stay hidden for this page.
     */
    private boolean flashLightInfo = true;
    private String[] channelNames; //通道名称列表
    private String[] alarmInNames; //报警输入通道名
    private String[] alarmOutNames; //报警输出通道名组成
    private ConfigHelper deviceSession;
    /**
     * The one config object that every edit on this page changes in place; onConfigReceived
     * replaces it and save() sends it.
     */
    private CFG_NET_MONITOR_ABORT_INFO netInfo; //报警配置
    private Animation slideInAnimation; //我们这里配置的动画是上下 ，自己可以设置成想要的动画
    private Animation slideOutAnimation; //我们这里配置的动画是上下 ，自己可以设置成想要的动画
    private DeviceInfo deviceInfo;

    /**
     * Set when a disconnect arrives while pageState is Pause, so onResume can show the disconnect
     * dialog then.
     */
    private boolean disconnectedWhilePaused = false;
    /**
     * Written by onPause and onResume and read by DisconnectReceiver, always under lock.
     */
    private PageState pageState;
    /**
     * Guards pageState and disconnectedWhilePaused so that a disconnect and a pause or resume are
     * handled one at a time.
     */
    private byte[] lock = new byte[1];
    private DisconnectReceiver disconnectReceiver;

    private View rootView;

    private View startupLayout;
    private ImageView startupImage;

    private View detailLayout;
    private ImageView detailImage;
    private View detailParent;

    private View channelLayout;
    private TextView channelText;

    private View alarmInLayout;
    private TextView alarmInText;
    private View detectLayout;
    private TextView detectText;
    private View dejitterLayout;
    private TextView dejitterText;
    private View sensorLayout;
    private ImageView sensorImage;
    private View flashLayout;
    private ImageView flashImage;
    private View flashDelayLayout;
    private TextView flashDelayText;
    private View recordLayout;
    private ImageView recordImage;
    private View recordDelayLayout;
    private TextView recordDelayText;
    private View recordChannelLayout;
    private TextView recordChannelText;

    private View alarmOutLayout;
    private ImageView alarmOutImage;
    private View alarmOutDelayLayout;
    private TextView alarmOutDelayText;
    private View alarmOutChannelLayout;
    private TextView alarmOutChannelText;
    private View snapLayout;
    private TextView snapChannelText;
    private View snapChannelLayout;
    private ImageView snapImage;

    /**
     * Builds count labels numbered from 1 with two digits; for count 3 the labels end in " 01", "
     * 02" and " 03", and index i in alarmInNames is alarm input i.
     */
    private void loadAlarmInNames(int count) {
        String prefix = getString(R.string.remote_alarm_in);
        alarmInNames = new String[count];
        for (int i = 0; i < count; i++) {
            String name = prefix + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = name;
        }
    }

    /**
     * Copies netInfo into every row: channel name and enable switch, the alarm-in label, delays
     * with the seconds suffix, the three switches and the three channel lists. channel indexes
     * channelNames directly, so it must already be a valid index and not -1.
     */
    private void showAlarmState(int channel, int inChannel) {
        CFG_ALARM_MSG_HANDLE alarmEvent = netInfo.stuEventHandler;

        // 第一部分：信号量
        channelText.setText(channelNames[channel]);
        setSwitch(startupImage, netInfo.bEnable);

        // 第二部分：报警输入
        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", inChannel + 1));

        // 第三部分：动态检测
        String second = getString(R.string.remote_second);
        detectText.setText("");

        // 第四部分：联动配置
        dejitterText.setText(String.valueOf(alarmEvent.nEventLatch) + second);
        // When the device reports no flash support, the two flash rows are hidden and their values
        // are left unset.
        if (flashLightInfo) {
            setSwitch(flashImage, alarmEvent.bFlashEnable);
            flashDelayText.setText(alarmEvent.nFlashLatch + second);
        } else {
            flashLayout.setVisibility(View.GONE);
            flashDelayLayout.setVisibility(View.GONE);
        }

        setSwitch(recordImage, alarmEvent.bRecordEnable);
        recordDelayText.setText(alarmEvent.nRecordLatch + second);
        // Each mask is turned into channel indices, which the show* helpers turn into names and
        // write into their text rows.
        showRecordChannels(ChannelMaskUtils.maskToChannels(alarmEvent.dwRecordMask));

        // 第五部分：联动报警输出
        setSwitch(alarmOutImage, alarmEvent.bAlarmOutEn);
        alarmOutDelayText.setText(alarmEvent.nAlarmOutLatch + second);
        showAlarmOutChannels(ChannelMaskUtils.maskToChannels(alarmEvent.dwAlarmOutMask));
        showSnapChannels(ChannelMaskUtils.maskToChannels(alarmEvent.dwSnapshot));

        setSwitch(snapImage, alarmEvent.bSnapshotEn);
    }

    /**
     * Asks the delay-setting page to open, with the current value and its allowed range. The
     * chosen value comes back as a "delay_setting_action" event carrying the same action_flag, and
     * onMessageEvent writes it into netInfo.
     */
    private void openDelaySettings(int action_flag, int delay, int min, int max, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("delay", delay);
        bundle.putInt("min", min);
        bundle.putInt("max", max);
        bundle.putString("configTitle", title);
        bundle.putInt("action_flag", action_flag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_delaysetting_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    //是否使用缓存
    private void loadConfig(int newChannel, int inChannel, boolean useCache) {
        // Without the cache, the current channel is recorded and the config is requested;
        // onConfigReceived later applies it and shows it. With the cache, netInfo is shown as it
        // stands, and -1 is shown as channel 0.
        if (!useCache) {
            showProgressDialog(R.string.common_msg_wait, false);
            requestedChannel = newChannel;
            ConfigManager.getInstance().requestConfig(deviceInfo, newChannel);
        } else {
            // Uses the cached netInfo, so the flash support flag has to be checked here just as
            // onConfigReceived checks it for a fresh config.
            if (!netInfo.stuEventHandler.abFlashEn) {  //获取不到 抓拍灯默认设置false
                flashLightInfo = false;
            }
            Message msg = new Message();
            msg.what = 100;
            if (newChannel == -1) {
                newChannel = 0; //全通道
            }
            msg.arg1 = newChannel;
            msg.arg2 = inChannel;
            // The view is filled by the handler, which skips the message if the fragment is not
            // visible when it runs.
            handler.sendMessage(msg);
        }
    }

    /**
     * Flips the switch state kept in the view tag and mirrors it in the selected state. Only a tag
     * equal to "off" turns it on; any other tag turns it off. save() reads these tags.
     */
    private void toggleSwitch(final ImageView switchImage) {
        if (switchImage.getTag().equals("off")) {
            switchImage.setTag("on");
            switchImage.setSelected(true);
        } else {
            switchImage.setTag("off");
            switchImage.setSelected(false);
        }
    }

    /**
     * Sets the switch's tag and selected state to match a config value, so that save() later reads
     * back what was shown unless the user toggled it.
     */
    private void setSwitch(ImageView switchImage, boolean on) {
        if (on) {
            switchImage.setTag("on");
            switchImage.setSelected(true);
        } else {
            switchImage.setTag("off");
            switchImage.setSelected(false);
        }
    }

    /**
     * Parses one entry in the form openDetectSchedule writes, "mask HH:MM:SS-HH:MM:SS". For "1
     * 08:00:00-18:30:00" it sets mask 1, begin 8:0:0 and end 18:30:0. Input in any other form
     * throws a parse or index exception.
     */
    private void parseTimeSection(String content, CFG_TIME_SECTION time) {
        String[] pair = content.split(" ");
        time.dwRecordMask = Integer.parseInt(pair[0]);

        // The second field holds the begin and end times joined by '-', each split on ':' into
        // hour, minute and second.
        String[] split = pair[1].split("-");
        String[] begin = split[0].split(":");
        String[] end = split[1].split(":");
        time.nBeginHour = Integer.parseInt(begin[0]);
        time.nBeginMin = Integer.parseInt(begin[1]);
        time.nBeginSec = Integer.parseInt(begin[2]);
        time.nEndHour = Integer.parseInt(end[0]);
        time.nEndMin = Integer.parseInt(end[1]);
        time.nEndSec = Integer.parseInt(end[2]);
    }

    //更新布防时间表
    private void applyTimeSections(ArrayList<String> sections) {
        // Writes the edited time table back into netInfo in place. It needs at least 42 strings, 6
        // periods for each of 7 days, in the order openDetectSchedule produced them.
        CFG_TIME_SECTION[][] stuTimeSection = netInfo.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int day = 0; day < 7; day++) {
            for (int period = 0; period < 6; period++) {
                // Day d, period p is at list index 6*d+p; for example day 2, period 3 is index 15.
                parseTimeSection(sections.get(6 * day + period), stuTimeSection[day][period]);
            }
        }
    }

    //更新报警录像通道 信息
    private void showRecordChannels(int[] channels) {
        // Shows the names of the chosen record channels separated by spaces. An index past the end
        // of channelNames is skipped, so with 4 names, channels [0, 5] show only the first name.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            if (channel < channelNames.length) {
                buffer.append(channelNames[channel] + " ");
            }
        }
        recordChannelText.setText(buffer.toString());
    }

    //提示信息
    private void showMessage(final int messageRes, final boolean goBackOnConfirm) {
        // Runs on the UI thread and only while the fragment is visible. An exception while the
        // dialog is built or shown is printed and dropped. With goBackOnConfirm, the confirm
        // button releases this page and pops it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible()) {
                    try {
                        new CommonAlertDialog.Builder(getActivity())
                                .setMessage(messageRes)
                                .setCancelable(false)
                                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                    @Override
                                    public void onClick(CommonAlertDialog dialog, int which) {
                                        if (goBackOnConfirm) {
                                            goBack();
                                        }
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Read from the arguments with -1 as the default; used to find the device and its channel
     * names.
     */
    private int deviceId;
    /**
     * Only used to choose the dejitter limit: type 20 allows up to 100, any other type up to 600.
     */
    private int dvrType;

    /**
     * Needs the arguments set by whoever opens this page. When the device id matches no known
     * device, only a timeout toast is shown, and the name lists and the first display are skipped.
     */
    private void initPageData() {
        CommonUtility.initEnvironment(getActivity());
        deviceSession = new ConfigHelper();
        flashLightInfo = getArguments().getBoolean("flashLightInfo", true);
        deviceId = getArguments().getInt("deviceId", -1);
        dvrType = getArguments().getInt("dvrType", 0);
        alarmInCount = getArguments().getInt("alarmInCount", 0);
        alarmOutCount = getArguments().getInt("alarmOutCount", 0);
        // The starting config is taken from the arguments instead of being fetched, so the first
        // display uses it as a cache.
        netInfo = (CFG_NET_MONITOR_ABORT_INFO) getArguments().getSerializable("alamrNetInfo");
        selectedChannel = getArguments().getInt("chooseChannel", 0);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (deviceInfo == null) {
            showToast(R.string.common_msg_connect_timeout, 0);
        } else {
            // Message 101 is posted before message 100 from loadConfig, so the layout is trimmed
            // before values are filled in.
            multiAlarmIn = alarmInCount > 1;
            handler.sendEmptyMessage(101);
            // Alarm outputs are numbered from 1 here, so with alarmOutCount 2 the names end in "
            // 01" and " 02", while the chooser and masks address them as indices 0 and 1.
            int[] alarmOutChannels = new int[alarmOutCount];
            for (int inChannel = 0; inChannel < alarmOutCount; inChannel++) {
                alarmOutChannels[inChannel] = inChannel + 1;
            }
            loadAlarmInNames(alarmInCount);
            buildAlarmOutNames(alarmOutChannels);
            //获取通道名
            channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
            // The channel from the arguments is shown from the cached config with alarm input 0,
            // without asking the device.
            loadConfig(selectedChannel, 0, true);
        }
    }

    /**
     * Opens the shared channel picker with the names to list and the channels already chosen.
     * action_flag_type comes back in the "channel_choose_aciton" event so onMessageEvent knows
     * which field to update. Flags other than 108 to 112 send null lists.
     */
    private void openChannelChooser(int action_flag_type) {
        String[] titles = null;
        int[] usefulChannels = null;
        Bundle bundle = new Bundle();
        CFG_ALARM_MSG_HANDLE alarmEvent = netInfo.stuEventHandler;
        switch (action_flag_type) {
            case 108:  //当前通道选择
                // Type 100 is set only for the current channel and alarm input pickers, which
                // offer one channel and no "all channels" choice.
                bundle.putInt("type", 100); //不 支持全通道
                usefulChannels = new int[]{selectedChannel};
                titles = channelNames;
                break;
            case 109:   //报警录像
                // The three mask pickers start from the channels in the current netInfo mask.
                usefulChannels = ChannelMaskUtils.maskToChannels(alarmEvent.dwRecordMask);
                titles = channelNames;
                break;
            case 110: //报警输入
                bundle.putInt("type", 100);//不 支持全通道
                usefulChannels = new int[]{alarmInChannel};
                titles = alarmInNames;
                break;
            case 111:  //报警输出通道选择
                usefulChannels = ChannelMaskUtils.maskToChannels(alarmEvent.dwAlarmOutMask);
                titles = alarmOutNames;
                break;
            case 112: // 抓拍通道选择
                usefulChannels = ChannelMaskUtils.maskToChannels(alarmEvent.dwSnapshot);
                titles = channelNames;
                break;
        }
        bundle.putStringArray("channelNames", titles);
        bundle.putIntArray("usefulChannel", usefulChannels);
        bundle.putInt("action_flag_type", action_flag_type);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * If the names were never built, they are built from these channels; with an empty list
     * nothing is built, and the text row is then left as it was. Indices past the name list are
     * skipped.
     */
    private void showAlarmOutChannels(int[] channels) {
        if (alarmOutNames == null) {
            buildAlarmOutNames(channels);
        }
        if (alarmOutNames != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < channels.length; i++) {
                int channel = channels[i];
                if (channel < alarmOutNames.length) {
                    buffer.append(alarmOutNames[channel] + " ");
                }
            }
            alarmOutChannelText.setText(buffer.toString());
        }
    }

    /**
     * Only acts in the single alarm-input case, and hides the rows for choosing the channel,
     * record channels and alarm-out channels.
     */
    private void updateLayout() {
        if (!multiAlarmIn) {   //动检和传感器 暂时隐藏
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            // With the record channel row hidden, the record delay row becomes the last item in
            // its group and takes that background.
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * alarmOutNames[i] is labelled with channels[i], not with i. An empty array keeps the old
     * value, which may be null.
     */
    private void buildAlarmOutNames(int[] channels) {
        int count = channels.length;
        if (count > 0) {
            String prefix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[count];
            for (int i = 0; i < count; i++) {
                String name = prefix + String.format(Locale.US, " %02d", channels[i]);
                alarmOutNames[i] = name;
            }
        }
    }

    /**
     * Runs display work on the thread that created the fragment: 100 shows the config for channel
     * arg1 and alarm input arg2, 101 trims the layout. Messages that arrive while the fragment is
     * not visible are dropped without a retry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isVisible()) {
                switch (msg.what) {
                    case 100: {
                        int channel = msg.arg1;
                        int inChannel = msg.arg2;
                        showAlarmState(channel, inChannel);
                        break;
                    }
                    case 101:
                        updateLayout();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Uses detailImage's tag as the open state. Opening makes the detail area visible and then
     * animates it in; closing only starts the slide-out, and the animation listener set in
     * initPageData hides the area when the slide-out ends.
     */
    private void toggleDetail() {
        if (detailImage.getTag().equals("off")) {
            detailImage.setTag("on");
            detailImage.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(slideInAnimation);
        } else {
            detailImage.setTag("off");
            detailImage.setSelected(false);
            detailParent.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Turns the 7×6 time table into 42 strings, day by day, in the form parseTimeSection reads,
     * and asks the schedule page to open. The edited list comes back as
     * "modify_detect_show_time_action".
     */
    private void openDetectSchedule() {
        ArrayList<String> seconds = new ArrayList<String>();
        CFG_TIME_SECTION[][] stuTimeSection = netInfo.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                // Hours, minutes and seconds are zero-padded to two digits; the mask is written as
                // a plain decimal number.
                seconds.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", stuTimeSection[i][j].dwRecordMask, stuTimeSection[i][j].nBeginHour, stuTimeSection[i][j].nBeginMin, stuTimeSection[i][j].nBeginSec, stuTimeSection[i][j].nEndHour, stuTimeSection[i][j].nEndMin, stuTimeSection[i][j].nEndSec));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", seconds);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detectshow_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    /**
     * Only the five switches are read from the views here. Delays, masks and the time table were
     * already written into netInfo when their pickers returned. The result arrives in
     * onSaveResult, which closes the progress dialog.
     */
    private void save() {
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE stuEventHandler = netInfo.stuEventHandler;
        netInfo.bEnable = startupImage.getTag().equals("on");
        stuEventHandler.bFlashEnable = flashImage.getTag().equals("on");
        stuEventHandler.bRecordEnable = recordImage.getTag().equals("on");
        stuEventHandler.bAlarmOutEn = alarmOutImage.getTag().equals("on");
        stuEventHandler.bSnapshotEn = snapImage.getTag().equals("on");
        // Saves under selectedChannel, which changes only after a requested config has arrived.
        ConfigManager.getInstance().saveConfig(deviceInfo, selectedChannel, netInfo);
    }

    private void clearState() {
    }

    /**
     * Called from both goBack and onDestroy; the receiver is unregistered only if it is still
     * registered.
     */
    private void releaseAll() {
        deviceSession.release();
        clearState();
        unregisterDisconnectReceiver();
    }

    /**
     * Releases the session and receiver before popping the page from the back stack.
     */
    private void goBack() {
        releaseAll();
        getFragmentManager().popBackStack();
    }


    /**
     * Clearing the field after unregistering lets this run more than once without unregistering
     * the same receiver twice.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            getActivity().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }


    /**
     * Finds each row and sets its click action: switches toggle their tags, delay rows open the
     * delay page, and channel rows open the picker. Relies on channelNames having been filled by
     * initPageData in onCreate.
     */
    @Override
    protected void initView(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.title_center);
        title.setText(R.string.remote_type_alarm_ipc_outline);
        ImageView back = (ImageView) rootView.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ImageView rightImage = (ImageView) rootView.findViewById(R.id.title_right_image);
        rightImage.setBackgroundResource(R.drawable.title_save_btn);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        channelText = (TextView) rootView.findViewById(R.id.alarm_channel);
        channelLayout = rootView.findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(108);
            }
        });

        startupImage = (ImageView) rootView.findViewById(R.id.alarm_startup);
        startupLayout = rootView.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(startupImage);
            }
        });

        detailImage = (ImageView) rootView.findViewById(R.id.alarm_detail);
        detailLayout = rootView.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetail();
            }
        });

        detailParent = rootView.findViewById(R.id.alarm_detail_parent);

        alarmInText = (TextView) rootView.findViewById(R.id.alarm_in);
        alarmInLayout = rootView.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(110);
            }
        });

        detectText = (TextView) rootView.findViewById(R.id.alarm_detect);
        detectLayout = rootView.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetectSchedule();
            }
        });
        // The detect schedule, dejitter and sensor rows are built and wired but hidden on this
        // page.
        detectLayout.setBackgroundResource(R.color.colour_title_background_n);
        detectLayout.setVisibility(View.GONE);

        dejitterText = (TextView) rootView.findViewById(R.id.alarm_dejitter);
        dejitterLayout = rootView.findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dejitter limit depends on the device type: 0–100 for type 20, otherwise
                // 0–600 seconds.
                int max = 20 == dvrType ? 100 : 600;
                int delay = netInfo.stuEventHandler.nEventLatch;
                openDelaySettings(103, delay, 0, max, getString(R.string.remote_dejitter));
            }
        });
        dejitterLayout.setVisibility(View.GONE);

        sensorImage = (ImageView) rootView.findViewById(R.id.alarm_sensor);
        sensorLayout = rootView.findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(sensorImage);
            }
        });
        sensorLayout.setVisibility(View.GONE);

        flashImage = (ImageView) rootView.findViewById(R.id.alarm_flash_light);
        flashLayout = rootView.findViewById(R.id.alarm_flashlight_layout);
        flashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(flashImage);
            }
        });
        flashDelayText = (TextView) rootView.findViewById(R.id.alarm_flashlight_delay);
        flashDelayLayout = rootView.findViewById(R.id.alarm_flashlight_delay_layout);
        flashDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nFlashLatch;
                // Flash and record delays are limited to 10–300 seconds; the alarm-out delay below
                // allows 0–300.
                openDelaySettings(104, delay, 10, 300, getString(R.string.remote_delay));
            }
        });

        recordImage = (ImageView) rootView.findViewById(R.id.alarm_record);
        recordLayout = rootView.findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(recordImage);
            }
        });
        recordDelayText = (TextView) rootView.findViewById(R.id.alarm_record_delay);
        recordDelayLayout = rootView.findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nRecordLatch;
                openDelaySettings(105, delay, 10, 300, getString(R.string.remote_delay));
            }
        });
        recordChannelText = (TextView) rootView.findViewById(R.id.alarm_record_channel);
        recordChannelLayout = rootView.findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(109);
            }
        });

        alarmOutImage = (ImageView) rootView.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = rootView.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmOutImage);
            }
        });
        alarmOutDelayText = (TextView) rootView.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = rootView.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = netInfo.stuEventHandler.nAlarmOutLatch;
                openDelaySettings(106, delay, 0, 300, getString(R.string.remote_delay));
            }
        });
        alarmOutChannelText = (TextView) rootView.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = rootView.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(111);
            }
        });

        snapImage = (ImageView) rootView.findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) rootView.findViewById(R.id.snap_channel);
        snapLayout = rootView.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSwitch(snapImage);
            }
        });
        snapChannelLayout = rootView.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChannelChooser(112);
            }
        });
        // With a single video channel there is nothing to choose for snapshots, so that row is
        // hidden.
        if (channelNames.length == 1) {
            snapChannelLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Called by ConfigManager after save(); 0 means success, and any other code shows the failure
     * toast.
     */
    @Override
    public void onSaveResult(int errorCode) {
        dismissProgressDialog();
        if (errorCode == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
        } else {
            showToast(R.string.common_msg_save_cfg_failed, 0);
        }
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Called by ConfigManager with the config asked for in loadConfig, once onResume has set this
     * fragment as the callback. The netInfo parameter shadows the field.
     */
    @Override
    public void onConfigReceived(int errorCode, LoginHandle handle, Integer channel, Integer config, CFG_NET_MONITOR_ABORT_INFO netInfo) {
        dismissProgressDialog();
        if (errorCode == 0) {
            // The channel switches only on success; after a failed request selectedChannel and
            // netInfo keep the previous channel's values.
            selectedChannel = requestedChannel;
            this.netInfo = netInfo;
            if (!this.netInfo.stuEventHandler.abFlashEn) {  //获取不到 抓拍灯默认设置false
                flashLightInfo = false;
            }
            Message msg = new Message();
            // -1 (all channels) is shown as channel 0.
            if (selectedChannel == -1) {
                selectedChannel = 0; //全通道
            }
            msg.what = 100;
            msg.arg1 = selectedChannel;
            msg.arg2 = alarmInChannel;
            handler.sendMessage(msg);
        } else {
            showToast(R.string.common_msg_get_cfg_failed, 0);
        }
    }

    /**
     * Applies picker results sent back as activity results, using the same codes and field updates
     * as onMessageEvent; only RESULT_OK is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String second = getString(R.string.remote_second);
            // A missing intent leaves delay at 0, so a delay code with no data sets the delay to 0
            // seconds.
            int delay = 0;
            if (data != null) {
                delay = data.getIntExtra("delay", 0);
            }
            CFG_ALARM_MSG_HANDLE alarmEvent = netInfo.stuEventHandler;
            switch (requestCode) {
                case 102:
                    if (data != null) {
                        ArrayList<String> seconds = data.getStringArrayListExtra("time");
                        applyTimeSections(seconds);
                    }
                    break;
                case 103:  //防抖时间
                    dejitterText.setText(delay + second);
                    alarmEvent.nEventLatch = delay;
                    break;
                case 104: //抓拍延时
                    flashDelayText.setText(delay + second);
                    alarmEvent.nFlashLatch = delay;
                    break;
                case 105: //录像延时
                    recordDelayText.setText(delay + second);
                    alarmEvent.nRecordLatch = delay;
                    break;
                case 106: //报警输出延时
                    alarmOutDelayText.setText(delay + second);
                    alarmEvent.nAlarmOutLatch = delay;
                    break;
                case 108: //通道选择
                    if (data != null) {
                        loadConfig(data.getIntExtra("channelNum", 0), alarmInChannel, false);//不支持全通道 暂时设置为 0
                    }
                    break;

                //录像通道选择
                case 109:
                    if (data != null) {
                        int[] channels = data.getIntArrayExtra("usefulChannel");
                        // channelsToMask gets the old mask along with the new list. The "ab"
                        // presence flag is set only for a non-empty list and is never cleared
                        // here.
                        alarmEvent.dwRecordMask = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwRecordMask);
                        if (channels.length > 0) {
                            alarmEvent.abRecordMask = true;
                        }
                        showRecordChannels(channels);
                    }
                    break;
                case 110://报警输入通道选择
                    if (data != null) {
                        int channelNum = data.getIntExtra("channelNum", 0);  //不支持全通道  暂时设置为 0
                        // channelNum is used directly as an index into alarmInNames, then the
                        // whole page is redrawn for the current channel with the new input.
                        alarmInText.setText(alarmInNames[channelNum]);
                        alarmInChannel = channelNum;
                        showAlarmState(selectedChannel, alarmInChannel);
                    }
                    break;
                case 111://报警输出通道选择
                    if (data != null) {
                        int[] channels = data.getIntArrayExtra("usefulChannel");
                        alarmEvent.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwAlarmOutMask);
                        if (channels.length > 0) {
                            alarmEvent.abAlarmOutMask = true;
                        }
                        showAlarmOutChannels(channels);
                    }
                    break;
                case 112://抓拍通道选择；
                    if (data != null) {
                        int[] channels = data.getIntArrayExtra("usefulChannel");
                        alarmEvent.dwSnapshot = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwSnapshot);
                        if (channels.length > 0) {
                            alarmEvent.abSnapshot = true;
                        }
                        showSnapChannels(channels);
                    }
                    break;
            }
        }
    }

    /**
     * Same as showRecordChannels but writes into the snapshot row; channel indices past the end of
     * channelNames are skipped.
     */
    private void showSnapChannels(int[] channels) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < channels.length; i++) {
            int channel = channels[i];
            if (channel < channelNames.length)
                buffer.append(channelNames[channel] + " ");
        }
        snapChannelText.setText(buffer.toString());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page data is prepared before any view exists, so initView can read channelNames.
        initPageData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        firstLoad = false;
        // The inflated view is kept across view re-creation. On reuse it is detached from its old
        // parent so it can be added again, and initView and initBroadcast run only for the first
        // inflate.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.alarm_motion_config_pad, container, false);
            initView(rootView);
            initBroadcast();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Releases the session and receiver; if goBack already ran, the receiver step does nothing.
     */
    @Override
    public void onDestroy() {
        releaseAll();
        super.onDestroy();
    }

    /**
     * Receives the results of the pages opened through ActionEvents and applies them to netInfo
     * and the rows. Channel choices go by action_flag_type, delays by action_flag, and the time
     * table by its action name.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            // With no bundle this stays 0, which matches no case, so the event is ignored.
            int action_flag_type = 0;
            if ("channel_choose_aciton".equals(event.getAction())) {//通道选择事件
                Bundle bundle = ((ActionEvent) event).getBundle();
                if (bundle != null)
                    action_flag_type = bundle.getInt("action_flag_type");
                CFG_ALARM_MSG_HANDLE alarmEvent = netInfo.stuEventHandler;
                switch (action_flag_type) {
                    case 108: //当前通道选择
                        if (bundle != null) {
                            // Picking another channel always asks the device; the page is redrawn
                            // only when that config arrives.
                            loadConfig(bundle.getInt("channelNum", 0), alarmInChannel, false);//不支持全通道 暂时设置为 0
                        }
                        break;

                    //录像通道选择
                    case 109:
                        if (bundle != null) {
                            int[] channels = bundle.getIntArray("usefulChannel");
                            alarmEvent.dwRecordMask = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwRecordMask);
                            if (channels.length > 0) {
                                alarmEvent.abRecordMask = true;
                            }
                            showRecordChannels(channels);
                        }
                        break;
                    case 110://报警输入通道选择
                        if (bundle != null) {
                            int channelNum = bundle.getInt("channelNum", 0);  //不支持全通道  暂时设置为 0
                            alarmInText.setText(alarmInNames[channelNum]);
                            alarmInChannel = channelNum;
                            showAlarmState(selectedChannel, alarmInChannel);
                        }
                        break;
                    case 111://报警输出通道选择
                        if (bundle != null) {
                            int[] channels = bundle.getIntArray("usefulChannel");
                            alarmEvent.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwAlarmOutMask);
                            if (channels.length > 0) {
                                alarmEvent.abAlarmOutMask = true;
                            }
                            showAlarmOutChannels(channels);
                        }
                        break;
                    case 112://抓拍通道选择；
                        if (bundle != null) {
                            int[] channels = bundle.getIntArray("usefulChannel");
                            alarmEvent.dwSnapshot = ChannelMaskUtils.channelsToMask(channels, alarmEvent.dwSnapshot);
                            if (channels.length > 0) {
                                alarmEvent.abSnapshot = true;
                            }
                            showSnapChannels(channels);
                        }
                        break;
                }
            } else if ("delay_setting_action".equals(event.getAction())) {//延时设置事件
                Bundle bundle = ((ActionEvent) event).getBundle();
                String second = getString(R.string.remote_second);
                int delay = 0;
                if (bundle != null) {
                    delay = bundle.getInt("delay", 0);
                    action_flag_type = bundle.getInt("action_flag");
                }
                CFG_ALARM_MSG_HANDLE alarmEvent = netInfo.stuEventHandler;
                // Each delay code sets one latch in netInfo and its text row; the value is taken
                // as given, with no range check here.
                switch (action_flag_type) {
                    case 103:  //防抖时间
                        dejitterText.setText(delay + second);
                        alarmEvent.nEventLatch = delay;
                        break;
                    case 104: //抓拍延时
                        flashDelayText.setText(delay + second);
                        alarmEvent.nFlashLatch = delay;
                        break;
                    case 105: //录像延时
                        recordDelayText.setText(delay + second);
                        alarmEvent.nRecordLatch = delay;
                        break;
                    case 106: //报警输出延时
                        alarmOutDelayText.setText(delay + second);
                        alarmEvent.nAlarmOutLatch = delay;
                        break;
                }
            } else if ("modify_detect_show_time_action".equals(event.getAction())) {//布防时间表设置事件
                Bundle bundle = ((ActionEvent) event).getBundle();
                if (bundle != null) {
                    ArrayList<String> seconds = bundle.getStringArrayList("time");
                    // Replaces the time sections in netInfo in place; they are sent only on the
                    // next save.
                    applyTimeSections(seconds);
                }
            }
        }
    }

    /**
     * Marks the page as paused under lock, so a disconnect during the pause is stored instead of
     * shown.
     */
    @Override
    public void onPause() {
        synchronized (lock) {
            pageState = PageState.Pause;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        synchronized (lock) {
            pageState = PageState.Resume;

            // Shows the disconnect dialog deferred from while the page was paused; confirming it
            // leaves the page.
            if (disconnectedWhilePaused) {
                showMessage(R.string.dev_state_disconnected, true);
            }
        }
        // Sets this fragment as the ConfigManager callback each time it resumes, so config and
        // save results reach it.
        ConfigManager.getInstance().setCallback(this);
        super.onResume();
    }

    /**
     * Listens for the "disconnect" broadcast. Called once, from the first onCreateView, and undone
     * by unregisterDisconnectReceiver.
     */
    @Override
    protected void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        getActivity().registerReceiver(disconnectReceiver, filter);
    }

    /**
     * Only tells the disconnect receiver whether a dialog can be shown now or has to wait for
     * onResume.
     */
    private enum PageState {
        Pause, Resume
    }

    /**
     * Handles one disconnect: shows the dialog now, or sets disconnectedWhilePaused while paused.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("disconnect")) {
                synchronized (lock) {
                    if (pageState == PageState.Pause) {
                        disconnectedWhilePaused = true;
                    } else {
                        showMessage(R.string.dev_state_disconnected, true);
                    }
                }
                // Unregisters itself after the first disconnect, so later broadcasts do not reach
                // this page.
                unregisterDisconnectReceiver();
            }
        }
    }

}
