/*
 * Shows and edits the external alarm-input settings of one device channel on a pad screen.
 * onCreate calls initPageData, which takes the device, the counts and a first
 * CFG_EXALARMINPUT_INFO from the fragment arguments, builds the name lists and queues handler
 * messages that fill the views through showAlarmInfo. Switch rows change only their image tags,
 * while delay, channel and schedule rows post ActionEvents that open sub-pages; their answers come
 * back through onMessageEvent or onActivityResult and are written into the shared alarmInfo.
 * saveConfig copies the switch tags into alarmInfo and sends it through ConfigManager, which
 * reports back through onGetAlarmInConfig and onSetAlarmInConfig.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutside;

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
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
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
import com.mm.data.ChannelManager;
import com.mm.data.ConfigHelper;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmIpcOutsideFragment_pad extends BaseMvpFragment implements ConfigManager.ConfigListener {

    private enum LifecycleState {Pause, Resume}

    /**
     * Set in initPageData from alarmInCount > 1; when false, refreshAlarmInVisibility hides the
     * channel, record-channel and alarm-out-channel rows.
     */
    private boolean hasMultipleAlarmIn = true;
    private View channelLayout;//通道选择
    private TextView channelText;
    /**
     * Device channel whose config is shown, fetched and saved; starts from the channel ID in the
     * argument config, and a value of -1 is turned into 0 before it is used to index channelNames.
     */
    private int channelId = 0;
    private ConfigHelper configHelper;

    private View startupLayout;
    private ImageView startupImage;
    private View detailLayout;
    private ImageView detailImage;
    private View detailParent;
    private View alarmInLayout;
    private TextView alarmInText;
    /**
     * Index into alarmInNames; it only feeds the alarm-in label, shown one-based, so 0 shows as "
     * 01".
     */
    private int alarmInIndex = 0;
    private View detectLayout;
    private TextView detectText;
    private Integer alarmInCount = 0;
    /**
     * Channel names from ChannelManager; a position in this array is the channel number that the
     * record and snapshot masks are converted to and from.
     */
    private String[] channelNames;
    private String[] alarmInNames;
    private int dvrType;
    private int deviceId;

    private View dejitterLayout;
    private TextView dejitterText;
    private View sensorLayout;
    private ImageView sensorImage;

    /**
     * Starts from the "flashLightInfo" argument and is cleared whenever the loaded config has
     * abFlashEn false; nothing in this class sets it back to true, and while false showAlarmInfo
     * hides both flash rows.
     */
    private boolean flashLightSupported = true;
    private View flashLightLayout;
    private ImageView flashLightImage;
    private View flashLightDelayLayout;
    private TextView flashLightDelayText;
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
    private View snapChannelLayout;
    private TextView snapChannelText;
    private ImageView snapImage;
    private Integer alarmOutCount = 0;
    /**
     * Labels for the alarm-out chooser; stays null while no non-empty number list has been passed
     * to buildAlarmOutNames, which is the case when alarmOutCount is 0.
     */
    private String[] alarmOutNames;
    private DeviceInfo device;
    private Animation pushInAnimation;
    private Animation pushOutAnimation;
    /**
     * Inflated once and cached, so onCreateView can hand back the same view tree and keep the view
     * fields bound by initView.
     */
    private View rootView;

    /**
     * Handler bound to the looper of the thread that constructs the fragment; what 100 redraws the
     * config for channel arg1 and alarm-in index arg2, what 101 applies the single-alarm-in
     * visibility, and any message is dropped while the fragment is not visible.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isVisible()) {
                switch (msg.what) {
                    case 100:
                        int channel = msg.arg1;
                        int index = msg.arg2;
                        showAlarmInfo(channel, index);
                        break;
                    case 101:
                        refreshAlarmInVisibility();
                        break;
                }
            }
        }
    };

    /**
     * Config object that every edit on this page mutates in place; it is replaced only by a
     * successful fetch in onGetAlarmInConfig and is what saveConfig sends.
     */
    private CFG_EXALARMINPUT_INFO alarmInfo;

    /**
     * Fills every row from alarmInfo; channel only picks the channel label and index only builds
     * the alarm-in label, so channel must be below channelNames.length.
     */
    private void showAlarmInfo(int channel, int index) {
        CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;

        channelText.setText(channelNames[channel]);
        setSwitch(startupImage, alarmInfo.stuAlarmIn.bEnable);
        // Locale.US with %02d pads the one-based number to two ASCII digits, so index 4 gives the
        // label suffix " 05".
        alarmInText.setText(getString(R.string.remote_alarm_in) + String.format(Locale.US, " %02d", index + 1));
        String suffix = getString(R.string.remote_second);
        detectText.setText("");
        dejitterText.setText(String.valueOf(alarmMsgHandler.nEventLatch) + suffix);
        // An alarm type of 1 shows the sensor switch on and any other value shows it off;
        // saveConfig writes it back as 1 or 0 from the switch tag.
        boolean sensor = alarmInfo.stuAlarmIn.nAlarmType == 1 ? true : false;
        setSwitch(sensorImage, sensor);
        if (flashLightSupported) {
            setSwitch(flashLightImage, alarmMsgHandler.bFlashEnable);
            flashLightDelayText.setText(alarmMsgHandler.nFlashLatch + suffix);
        } else {
            flashLightLayout.setVisibility(View.GONE);
            flashLightDelayLayout.setVisibility(View.GONE);
        }
        setSwitch(recordImage, alarmMsgHandler.bRecordEnable);
        recordDelayText.setText(alarmMsgHandler.nRecordLatch + suffix);
        // The three masks are expanded to channel index arrays by ChannelMaskUtils, then shown as
        // names through the matching show methods.
        showRecordChannels(ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwRecordMask));
        setSwitch(alarmOutImage, alarmMsgHandler.bAlarmOutEn);
        alarmOutDelayText.setText(alarmMsgHandler.nAlarmOutLatch + suffix);
        showAlarmOutChannels(ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwAlarmOutMask));
        showSnapChannels(ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwSnapshot));
        setSwitch(snapImage, alarmMsgHandler.bSnapshotEn);
    }

    /**
     * Posts an event that opens the delay page with the current value and its allowed range; flag
     * comes back as "action_flag" in the "delay_setting_action" event, where 103 to 106 pick the
     * dejitter, flash, record or alarm-out delay field.
     */
    private void showDelaySetting(int flag, int delay, int min, int max, String setting) {
        Bundle b = new Bundle();
        b.putInt("delay", delay);
        b.putInt("min", min);
        b.putInt("max", max);
        b.putString("configTitle", setting);
        b.putInt("action_flag", flag);
        b.putString("device_manager_3page_flag_key", "device_manager_teleconfig_delaysetting_fragment_flag");
        new ActionEvent("device_manager_3page_action", b).post();
    }

    /**
     * One-byte array used only as a monitor, so the disconnect receiver and onResume/onPause see
     * lifecycleState and disconnectedWhilePaused as a consistent pair.
     */
    private byte[] lock = new byte[1];
    private LifecycleState lifecycleState;
    /**
     * Set when a disconnect broadcast arrives while paused, so that onResume shows the disconnect
     * dialog instead of the receiver showing it on a hidden page.
     */
    private boolean disconnectedWhilePaused = false;

    /**
     * With fromCache false it shows a progress dialog and asks the device for the channel config;
     * the answer arrives in onGetAlarmInConfig, which reads the channelId and alarmInIndex fields
     * rather than these arguments. With fromCache true it redraws from the alarmInfo already held.
     */
    private void fetchAlarmInfo(int channel, int index, boolean fromCache) {
        if (!fromCache) {
            showProgressDialog(R.string.common_msg_wait, false);
            ConfigManager.getInstance().getAlarmInConfig(device, channel);
        } else {
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                flashLightSupported = false;
            }

            Message msg = new Message();
            // -1 is mapped to 0 because the channel number is used as an index into channelNames
            // in showAlarmInfo.
            if (channel == -1) {
                channel = 0;
            }
            msg.what = 100;
            msg.arg1 = channel;
            msg.arg2 = index;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onGetAlarmInConfig(int requestCode, LoginHandle handle, Integer alarmInCout, Integer alarmOutCount, CFG_EXALARMINPUT_INFO data) {
        dismissProgressDialog();
        if (requestCode == 0) {
            alarmInfo = data;
            if (!alarmInfo.stuAlarmIn.stuEventHandler.abFlashEn) {
                flashLightSupported = false;
            }

            Message msg = new Message();
            if (channelId == -1) {
                channelId = 0;
            }
            msg.what = 100;
            msg.arg1 = channelId;
            msg.arg2 = alarmInIndex;
            handler.sendMessage(msg);
        } else {
            showDialog(R.string.common_msg_get_cfg_failed, false);
        }
    }

    @Override
    public void onSetAlarmInConfig(int requestCode) {
        dismissProgressDialog();
        if (requestCode == 0) {
            showDialog(R.string.common_msg_save_cfg_success, true);
        } else {
            showDialog(R.string.common_msg_save_cfg_failed, false);
        }
    }

    /**
     * The "on"/"off" tag is what saveConfig reads, and the selected state only drives the
     * drawable; the image must already carry a non-null tag, and any tag other than "off" is
     * treated as on and flips to off.
     */
    private void toggleSwitch(ImageView image) {
        if (image.getTag().equals("off")) {
            image.setTag("on");
            image.setSelected(true);
        } else {
            image.setTag("off");
            image.setSelected(false);
        }
    }

    /**
     * Sets tag and selected state together so the display and the value saveConfig reads always
     * agree.
     */
    private void setSwitch(ImageView image, boolean on) {
        if (on) {
            image.setTag("on");
            image.setSelected(true);
        } else {
            image.setTag("off");
            image.setSelected(false);
        }
    }

    /**
     * Reads one schedule entry of the form "mask HH:MM:SS-HH:MM:SS", split on single spaces,
     * dashes and colons; "1 08:00:00-17:30:00" gives dwRecordMask 1, a begin of 8:00:00 and an end
     * of 17:30:00. Text in any other shape throws a NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    private void parseTimeSection(String str, CFG_TIME_SECTION t) {
        String array[] = str.split(" ");
        t.dwRecordMask = Integer.parseInt(array[0]); // mask
        array = array[1].split("-");
        String[] time_1 = array[0].split(":");
        String[] time_2 = array[1].split(":");

        t.nBeginHour = Integer.parseInt(time_1[0]);
        t.nBeginMin = Integer.parseInt(time_1[1]);
        t.nBeginSec = Integer.parseInt(time_1[2]);
        t.nEndHour = Integer.parseInt(time_2[0]);
        t.nEndMin = Integer.parseInt(time_2[1]);
        t.nEndSec = Integer.parseInt(time_2[2]);
    }

    /**
     * Reads the list row by row, 7 rows of 6 entries, so it needs at least 42 strings: row 2,
     * entry 3 comes from position 2 * 6 + 3 = 15. It overwrites the section objects already in
     * alarmInfo, and the result is sent only on the next save.
     */
    private void parseTimeSections(ArrayList<String> stringArrayList) {
        CFG_TIME_SECTION[][] timeSection = alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                parseTimeSection(stringArrayList.get(x * 6 + y), timeSection[x][y]);
            }
        }
    }

    /**
     * Indexes at or past the end of channelNames are skipped; names are joined with a trailing
     * space, and an empty array clears the text.
     */
    private void showRecordChannels(int[] array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            int index = array[i];
            if (index < channelNames.length) {
                sb.append(channelNames[index] + " ");
            }
        }
        recordChannelText.setText(sb.toString());
    }

    /**
     * Builds the dialog on the UI thread whatever thread calls it, and does nothing once the
     * fragment is no longer visible; exceptions from building or showing the dialog are printed
     * and dropped. With closeOnConfirm the confirm button releases and pops the fragment.
     */
    private void showDialog(final int msgId, final boolean closeOnConfirm) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) {
                    return;
                }
                try {
                    CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
                    builder.setMessage(msgId)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    if (closeOnConfirm)
                                        closeFragment();
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same lookup and skipping rule as showRecordChannels, writing to the snapshot channel row.
     */
    private void showSnapChannels(int[] array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            int index = array[i];
            if (index < channelNames.length) {
                sb.append(channelNames[index] + " ");
            }
        }
        snapChannelText.setText(sb.toString());
    }

    /**
     * The arguments must be present and "alamrNetInfo" must hold a CFG_EXALARMINPUT_INFO, because
     * its channel ID is read at once; missing int counts default to 0.
     */
    private void initPageData() {
        CommonUtility.initEnvironment(getActivity());
        configHelper = new ConfigHelper();
        flashLightSupported = getArguments().getBoolean("flashLightInfo", true);
        deviceId = getArguments().getInt("deviceId", -1);
        dvrType = getArguments().getInt("dvrType", 0);
        alarmInCount = getArguments().getInt("alarmInCount", 0);
        alarmOutCount = getArguments().getInt("alarmOutCount", 0);
        alarmInfo = (CFG_EXALARMINPUT_INFO) getArguments().getSerializable("alamrNetInfo");
        channelId = alarmInfo.stuAlarmIn.nChannelID;

        device = DeviceManager.getInstance().getDeviceById(deviceId);
        pushInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in2);
        pushOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out2);
        // The fade-out listener sets the detail block to GONE only when the push-out animation
        // ends, so the block stays on screen while it slides away.
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        // With no device for deviceId only the timeout dialog is shown, and the name arrays,
        // channel list and first display are skipped.
        if (device == null) {
            showDialog(R.string.common_msg_connect_timeout, false);
        } else {
            if (alarmInCount > 1) {
                hasMultipleAlarmIn = true;
            } else {
                hasMultipleAlarmIn = false;
            }
            handler.sendEmptyMessage(101);

            // Alarm-out numbers are one-based, so an alarmOutCount of 3 gives {1, 2, 3} and labels
            // ending " 01", " 02", " 03".
            int[] infos = new int[alarmOutCount];
            for (int i = 0; i < alarmOutCount; i++) {
                infos[i] = i + 1;
            }
            buildAlarmInNames(alarmInCount);
            buildAlarmOutNames(infos);
            channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
            // The config already came in the arguments, so the first display reads it from memory
            // with alarm-in index 0 instead of asking the device.
            fetchAlarmInfo(channelId, 0, true);
        }
    }

    /**
     * The record-delay row gets the last-item background because the record-channel row that
     * follows it is hidden.
     */
    private void refreshAlarmInVisibility() {
        if (!hasMultipleAlarmIn) {
            channelLayout.setVisibility(View.GONE);
            recordChannelLayout.setVisibility(View.GONE);
            recordDelayLayout.setBackgroundResource(R.drawable.table_last_item);
            alarmOutChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Labels are numbered from 1, so a count of 2 gives names ending " 01" and " 02"; a count of 0
     * gives an empty array.
     */
    private void buildAlarmInNames(int count) {
        String prefix = getString(R.string.remote_alarm_in);
        alarmInNames = new String[count];
        for (int i = 0; i < count; i++) {
            String alarmIn = prefix + String.format(Locale.US, " %02d", i + 1);
            alarmInNames[i] = alarmIn;
        }
    }

    /**
     * Each label uses the number from infos rather than its position; for an empty array the
     * method returns early and leaves alarmOutNames as it was.
     */
    private void buildAlarmOutNames(int[] infos) {
        int count = infos.length;
        if (count > 0) {
            String prefix = getString(R.string.fun_alarm_out);
            alarmOutNames = new String[count];
            for (int i = 0; i < count; i++) {
                String alarmOut = prefix + String.format(Locale.US, " %02d", infos[i]);
                alarmOutNames[i] = alarmOut;
            }
        }
    }

    /**
     * When no labels exist yet they are built from this same array, so the names then use the
     * selected values as numbers; indexes at or past the label count are skipped.
     */
    private void showAlarmOutChannels(int[] array) {
        if (alarmOutNames == null) {
            buildAlarmOutNames(array);
        }
        if (alarmOutNames != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                int index = array[i];
                if (index < alarmOutNames.length) {
                    sb.append(alarmOutNames[index] + " ");
                }
            }
            alarmOutChannelText.setText(sb.toString());
        }
    }

    /**
     * Opening makes the block visible before the push-in animation starts, since a hidden view
     * would not show it; closing only starts push-out, and the animation listener hides the block
     * afterwards.
     */
    private void toggleDetail() {
        if (detailImage.getTag().equals("off")) {
            detailImage.setTag("on");
            detailImage.setSelected(true);
            detailParent.setVisibility(View.VISIBLE);
            detailParent.startAnimation(pushInAnimation);
        } else {
            detailImage.setTag("off");
            detailImage.setSelected(false);
            detailParent.startAnimation(pushOutAnimation);
        }
    }

    /**
     * Flag 108 lists channels with the current channel picked, 109 channels with the record mask,
     * 110 alarm-in names with the current index, 111 alarm-out names with the alarm-out mask and
     * 112 channels with the snapshot mask. Only 108 and 110, which hold a single value instead of
     * a mask, add "type" 100; the flag is sent back as "action_flag_type" with the chooser's
     * answer.
     */
    private void openChannelChooser(int flag) {
        String[] allChannel = null;
        int[] usefulChannel = null;
        Bundle b = new Bundle();
        CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;
        switch (flag) {
            case 108:
                b.putInt("type", 100);
                allChannel = channelNames;
                usefulChannel = new int[]{channelId};
                break;
            case 109:
                allChannel = channelNames;
                usefulChannel = ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwRecordMask);
                break;
            case 110:
                b.putInt("type", 100);
                allChannel = alarmInNames;
                usefulChannel = new int[]{alarmInIndex};
                break;
            case 111:
                allChannel = alarmOutNames;
                usefulChannel = ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwAlarmOutMask);
                break;
            case 112:
                allChannel = channelNames;
                usefulChannel = ChannelMaskUtils.maskToChannels(alarmMsgHandler.dwSnapshot);
                break;
        }

        b.putStringArray("channelNames", allChannel);
        b.putIntArray("usefulChannel", usefulChannel);
        b.putInt("action_flag_type", flag);
        b.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new ActionEvent("device_manager_3page_action", b).post();
    }

    /**
     * Writes the same 42 sections in the form parseTimeSection reads, so a section with mask 1
     * from 8:00:00 to 17:30:00 becomes "1 08:00:00-17:30:00"; Locale.US keeps the digits ASCII so
     * the edited list can be parsed back.
     */
    private void openDetectShowTime() {
        ArrayList<String> array = new ArrayList<String>();
        CFG_TIME_SECTION[][] stuTimeSection =
                alarmInfo.stuAlarmIn.stuEventHandler.stuTimeSection.stuTimeSection;
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 6; y++) {
                array.add(String.format(Locale.US,
                        "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        stuTimeSection[x][y].dwRecordMask,
                        stuTimeSection[x][y].nBeginHour,
                        stuTimeSection[x][y].nBeginMin,
                        stuTimeSection[x][y].nBeginSec,
                        stuTimeSection[x][y].nEndHour,
                        stuTimeSection[x][y].nEndMin,
                        stuTimeSection[x][y].nEndSec));
            }
        }

        Bundle b = new Bundle();
        b.putStringArrayList("time", array);
        b.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detectshow_fragment_flag");
        new ActionEvent("device_manager_3page_action", b).post();
    }

    /**
     * Delays, masks and schedules are already in alarmInfo from the event handlers, so only the
     * switch tags are copied here; the flash tag is copied even while its rows are hidden. The
     * progress dialog is dismissed in onSetAlarmInConfig.
     */
    private void saveConfig() {
        showProgressDialog(R.string.common_msg_wait, false);
        CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;
        alarmInfo.stuAlarmIn.bEnable = startupImage.getTag().equals("on");
        alarmInfo.stuAlarmIn.nAlarmType = sensorImage.getTag().equals("on") ? 1 : 0;
        alarmMsgHandler.bFlashEnable = flashLightImage.getTag().equals("on");
        alarmMsgHandler.bRecordEnable = recordImage.getTag().equals("on");
        alarmMsgHandler.bAlarmOutEn = alarmOutImage.getTag().equals("on");
        alarmMsgHandler.bSnapshotEn = snapImage.getTag().equals("on");
        ConfigManager.getInstance().setAlarmInConfig(device, channelId, alarmInfo);
    }

    private void onReleaseHook() {
    }

    /**
     * Runs from both closeFragment and onDestroy; the receiver part is a no-op the second time
     * because unregisterDisconnectReceiver clears the field.
     */
    private void release() {
        configHelper.release();
        onReleaseHook();
        unregisterDisconnectReceiver();
    }

    /**
     * Releases before popping so the receiver is unregistered while getActivity() is still
     * available.
     */
    private void closeFragment() {
        release();
        getFragmentManager().popBackStack();
    }
    /*
    Broadcast Receiver to listen for the device disconnect.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        /**
         * After the first "disconnect" broadcast the receiver unregisters itself, so at most one
         * disconnect is handled. A paused page only records the event, while a resumed page shows
         * a dialog that closes the fragment when confirmed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("disconnect")) {
                synchronized (lock) {
                    if (lifecycleState == LifecycleState.Pause) {
                        disconnectedWhilePaused = true;
                    } else {
                        showDialog(R.string.dev_state_disconnected, true);
                    }
                }
                unregisterDisconnectReceiver();
            }
        }
    }

    /**
     * Null whenever no receiver is registered; initListener sets it and
     * unregisterDisconnectReceiver clears it.
     */
    private DisconnectReceiver disconnectReceiver;

    /**
     * The null check lets this run from the receiver, release and onDestroy without unregistering
     * the same receiver twice.
     */
    private void unregisterDisconnectReceiver() {
        if (disconnectReceiver != null) {
            getActivity().unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
    }

    /**
     * Changes state under the lock so a broadcast cannot fall between reading the flag and
     * switching to Resume; the fragment is set as the ConfigManager listener again on each resume
     * so fetch and save results come here.
     */
    @Override
    public void onResume() {
        synchronized (lock) {
            lifecycleState = LifecycleState.Resume;
            if (disconnectedWhilePaused) {
                showDialog(R.string.dev_state_disconnected, true);
            }
        }
        ConfigManager.getInstance().setListener(this);
        super.onResume();
    }

    /**
     * After this, disconnect broadcasts are deferred to onResume instead of opening a dialog on a
     * paused page.
     */
    @Override
    public void onPause() {
        synchronized (lock) {
            lifecycleState = LifecycleState.Pause;
        }
        super.onPause();
    }

    /**
     * Binds each row and its click action: switch rows call toggleSwitch, delay rows call
     * showDelaySetting with the flags 103 to 106, and list rows call openChannelChooser with 108
     * to 112.
     */
    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_ipc_outside);
        ImageView reback = (ImageView) view.findViewById(R.id.title_left_image);
        reback.setBackgroundResource(R.drawable.title_btn_back);
        reback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        ImageView save = (ImageView) view.findViewById(R.id.title_right_image);
        save.setBackgroundResource(R.drawable.title_save_btn);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        channelText = (TextView) view.findViewById(R.id.alarm_channel);
        channelLayout = view.findViewById(R.id.alarm_channel_layout);
        channelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(108);
            }
        });

        startupImage = (ImageView) view.findViewById(R.id.alarm_startup);
        startupLayout = view.findViewById(R.id.alarm_startup_layout);
        startupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(startupImage);
            }
        });
        detailImage = (ImageView) view.findViewById(R.id.alarm_detail);
        detailLayout = view.findViewById(R.id.alarm_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetail();
            }
        });
        detailParent = view.findViewById(R.id.alarm_detail_parent);
        alarmInText = (TextView) view.findViewById(R.id.alarm_in);
        alarmInLayout = view.findViewById(R.id.alarm_in_layout);
        alarmInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(110);
            }
        });
        detectText = (TextView) view.findViewById(R.id.alarm_detect);
        detectLayout = view.findViewById(R.id.alarm_detect_layout);
        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetectShowTime();
            }
        });
        dejitterText = (TextView) view.findViewById(R.id.alarm_dejitter);
        dejitterLayout = view.findViewById(R.id.alarm_dejitter_layout);
        dejitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dejitter upper bound depends on dvrType: 100 when it equals 20, otherwise
                // 600; the lower bound is 0.
                int max = 20 == dvrType ? 100 : 600;
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nEventLatch;
                showDelaySetting(103, delay, 0, max, getString(R.string.remote_dejitter));
            }
        });
        sensorImage = (ImageView) view.findViewById(R.id.alarm_sensor);
        sensorLayout = view.findViewById(R.id.alarm_sensor_layout);
        sensorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(sensorImage);
            }
        });
        flashLightImage = (ImageView) view.findViewById(R.id.alarm_flash_light);
        flashLightLayout = view.findViewById(R.id.alarm_flashlight_layout);
        flashLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(flashLightImage);
            }
        });
        flashLightDelayText = (TextView) view.findViewById(R.id.alarm_flashlight_delay);
        flashLightDelayLayout = view.findViewById(R.id.alarm_flashlight_delay_layout);
        flashLightDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nFlashLatch;
                showDelaySetting(104, delay, 10, 300, getString(R.string.remote_delay));
            }
        });
        recordImage = (ImageView) view.findViewById(R.id.alarm_record);
        recordLayout = view.findViewById(R.id.alarm_record_layout);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(recordImage);
            }
        });
        recordDelayText = (TextView) view.findViewById(R.id.alarm_record_delay);
        recordDelayLayout = view.findViewById(R.id.alarm_record_delay_layout);
        recordDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nRecordLatch;
                showDelaySetting(105, delay, 10, 300, getString(R.string.remote_delay));
            }
        });
        recordChannelText = (TextView) view.findViewById(R.id.alarm_record_channel);
        recordChannelLayout = view.findViewById(R.id.alarm_record_channel_layout);
        recordChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(109);
            }
        });
        alarmOutImage = (ImageView) view.findViewById(R.id.alarm_alarmout);
        alarmOutLayout = view.findViewById(R.id.alarm_alarmout_layout);
        alarmOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(alarmOutImage);
            }
        });
        alarmOutDelayText = (TextView) view.findViewById(R.id.alarm_alarmout_delay);
        alarmOutDelayLayout = view.findViewById(R.id.alarm_alarmout_delay_layout);
        alarmOutDelayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delay = alarmInfo.stuAlarmIn.stuEventHandler.nAlarmOutLatch;
                showDelaySetting(106, delay, 0, 300, getString(R.string.remote_delay));
            }
        });
        alarmOutChannelText = (TextView) view.findViewById(R.id.alarm_alarmout_channel);
        alarmOutChannelLayout = view.findViewById(R.id.alarm_alarmout_channel_layout);
        alarmOutChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(111);
            }
        });
        snapImage = (ImageView) view.findViewById(R.id.alarm_alarmout_snap);
        snapChannelText = (TextView) view.findViewById(R.id.snap_channel);
        snapLayout = view.findViewById(R.id.alarm_alarmout_snap_layout);
        snapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch(snapImage);
            }
        });
        snapChannelLayout = view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelChooser(112);
            }
        });
        // channelNames is already filled by initPageData in onCreate, so with a single channel
        // there is nothing to choose and the snapshot channel row is hidden.
        if (channelNames != null && channelNames.length == 1) {
            snapChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only when rootView is first inflated, so the receiver is registered once per fragment
     * instance and not again when the cached view is reused.
     */
    @Override
    protected void initListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect");
        disconnectReceiver = new DisconnectReceiver();
        getActivity().registerReceiver(disconnectReceiver, intentFilter);
    }

    @Override
    protected void loadData() {

    }

    /**
     * A cached rootView is first removed from its old parent, because Android refuses to add a
     * view that already has one; only the first call inflates the layout and runs initView and
     * initListener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needRefresh = false;
        View v = rootView;
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        } else {
            rootView = inflater.inflate(R.layout.alarm_motion_config_pad, container, false);
            initView(rootView);
            initListener();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Follows the same flag scheme as onMessageEvent for results delivered as activity results.
     * The delay defaults to 0 when no data came back, and the cases that pick channels or times do
     * nothing without data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            int delay = 0;
            if (data != null) {
                delay = data.getIntExtra("delay", 0);
            }
            String suffix = getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;
            switch (requestCode) {
                case 108:
                    if (data != null) {
                        channelId = data.getIntExtra("channelNum", 0);
                        // A new channel needs its own config, so it is fetched from the device and
                        // redrawn in onGetAlarmInConfig.
                        fetchAlarmInfo(channelId, alarmInIndex, false);
                    }
                    break;
                case 110:
                    if (data != null) {
                        int index = data.getIntExtra("channelNum", 0);
                        alarmInText.setText(alarmInNames[index]);
                        alarmInIndex = index;
                        // A new alarm-in index changes only the label, so the page is redrawn from
                        // the alarmInfo already held instead of fetched again.
                        showAlarmInfo(channelId, alarmInIndex);
                    }
                    break;
                case 103:
                    dejitterText.setText(delay + suffix);
                    alarmMsgHandler.nEventLatch = delay;
                    break;
                case 104:
                    flashLightDelayText.setText(delay + suffix);
                    alarmMsgHandler.nFlashLatch = delay;
                    break;
                case 105:
                    recordDelayText.setText(delay + suffix);
                    alarmMsgHandler.nRecordLatch = delay;
                    break;
                case 106:
                    alarmOutDelayText.setText(delay + suffix);
                    alarmMsgHandler.nAlarmOutLatch = delay;
                    break;
                case 102:
                    if (data != null) {
                        ArrayList<String> array = data.getStringArrayListExtra("time");
                        parseTimeSections(array);
                    }
                    break;
                case 109:
                    if (data != null) {
                        int[] sections = data.getIntArrayExtra("usefulChannel");
                        // The returned selection is turned back into a mask; abRecordMask is set
                        // only when at least one channel was chosen, and an empty selection leaves
                        // that flag as it was.
                        alarmMsgHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwRecordMask);
                        if (sections.length > 0) {
                            alarmMsgHandler.abRecordMask = true;
                        }
                        showRecordChannels(sections);
                    }
                    break;
                case 111:
                    if (data != null) {
                        int[] sections = data.getIntArrayExtra("usefulChannel");
                        alarmMsgHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwAlarmOutMask);
                        if (sections.length > 0) {
                            alarmMsgHandler.abAlarmOutMask = true;
                        }
                        showAlarmOutChannels(sections);
                    }
                    break;
                case 112:
                    if (data != null) {
                        int[] sections = data.getIntArrayExtra("usefulChannel");
                        alarmMsgHandler.dwSnapshot = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwSnapshot);
                        if (sections.length > 0) {
                            alarmMsgHandler.abSnapshot = true;
                        }
                        showSnapChannels(sections);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver and config helper here as well, for the case where the fragment is
        // destroyed without the back button.
        release();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Page data is loaded here, before onCreateView binds the views, so the names and channel
        // list already exist when initView checks them.
        super.onCreate(savedInstanceState);
        initPageData();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // The index defaults to 0, which matches no case, so an event without a bundle changes
        // nothing.
        int index = 0;
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            // The chooser answer carries the flag from openChannelChooser as "action_flag_type":
            // 108 refetches for the new channel, 110 only relabels, and 109, 111 and 112 rebuild
            // their masks.
            if ("channel_choose_aciton".equals(event.getAction())) {
                Bundle b = ((ActionEvent) event).getBundle();
                if (b != null) {
                    index = b.getInt("action_flag_type");
                }
                CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;
                switch (index) {
                    case 108:
                        if (b != null) {
                            channelId = b.getInt("channelNum", 0);
                            fetchAlarmInfo(channelId, alarmInIndex, false);
                        }
                        break;
                    case 110:
                        if (b != null) {
                            int channel = b.getInt("channelNum", 0);
                            alarmInText.setText(alarmInNames[channel]);
                            alarmInIndex = channel;
                            showAlarmInfo(channelId, alarmInIndex);
                        }
                        break;
                    case 109:
                        if (b != null) {
                            int[] sections = b.getIntArray("usefulChannel");
                            alarmMsgHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwRecordMask);
                            // abRecordMask is raised only for a non-empty selection, so clearing
                            // every channel does not reset that flag.
                            if (sections.length > 0) {
                                alarmMsgHandler.abRecordMask = true;
                            }
                            showRecordChannels(sections);
                        }
                        break;
                    case 111:
                        if (b != null) {
                            int[] sections = b.getIntArray("usefulChannel");
                            alarmMsgHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwAlarmOutMask);
                            if (sections.length > 0) {
                                alarmMsgHandler.abAlarmOutMask = true;
                            }
                            showAlarmOutChannels(sections);
                        }
                        break;
                    case 112:

                        if (b != null) {
                            int[] sections = b.getIntArray("usefulChannel");
                            alarmMsgHandler.dwSnapshot = ChannelMaskUtils.channelsToMask(sections, alarmMsgHandler.dwSnapshot);
                            if (sections.length > 0) {
                                alarmMsgHandler.abSnapshot = true;
                            }
                            showSnapChannels(sections);
                        }
                        break;
                }
            } else if ("delay_setting_action".equals(event.getAction())) {
                int delay = 0;
                Bundle b = ((ActionEvent) event).getBundle();
                String suffix = getString(R.string.remote_second);
                if (b != null) {
                    delay = b.getInt("delay", 0);
                    index = b.getInt("action_flag");
                }
                CFG_ALARM_MSG_HANDLE alarmMsgHandler = alarmInfo.stuAlarmIn.stuEventHandler;
                switch (index) {
                    case 103:
                        dejitterText.setText(delay + suffix);
                        alarmMsgHandler.nEventLatch = delay;
                        break;
                    case 104:
                        flashLightDelayText.setText(delay + suffix);
                        alarmMsgHandler.nFlashLatch = delay;
                        break;
                    case 105:
                        recordDelayText.setText(delay + suffix);
                        alarmMsgHandler.nRecordLatch = delay;
                        break;
                    case 106:
                        alarmOutDelayText.setText(delay + suffix);
                        alarmMsgHandler.nAlarmOutLatch = delay;
                        break;
                }
            } else if ("modify_detect_show_time_action".equals(event.getAction())) {
                Bundle b = ((ActionEvent) event).getBundle();
                if (b != null) {
                    ArrayList<String> array = b.getStringArrayList("time");
                    parseTimeSections(array);
                }
            }
        }
    }
}
