/*
 * Edits one device channel's shelter-detection alarm settings, all held in the single mutable
 * object shelterInfo. onCreate takes the device, the first config and the alarm-output count from
 * the fragment arguments, and refreshViews paints the widgets from that config. Taps either flip a
 * flag through BlindDetectConfigManager setters on shelterInfo, or post a BundleEvent asking
 * another page for channels, delays or time sections. Those pages answer through onMessageEvent
 * (or onActivityResult), keyed by the request codes, and the answers are written back into
 * shelterInfo. The save button sends the whole object with saveConfig, and choosing another
 * channel reloads it through getConfig and onGetResult.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.blinddetect;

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

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectConfigManager;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.config.blinddetect.BlindDetectGetListener;
import com.mm.buss.config.blinddetect.BlindDetectSetListener;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 视频遮挡检测配置页面
 */
public class BlindDetectConfigFragment_pad
        extends BaseMvpFragment
        implements View.OnClickListener, BlindDetectGetListener.Callback, BlindDetectSetListener.Callback {
    /**
     * Kept across onCreateView calls, so the layout is inflated and wired only once and is reused
     * after the view is torn down.
     */
    private View                rootView;
    /**
     * Its selected state is the displayed copy of shelterInfo.bEnable, and toggleBlindEnable reads
     * it to work out the new value.
     */
    private ImageView           enableButton;                   // 遮挡检测启用

    /**
     * Shown or hidden only by toggleMoreConfig, and only while a config is loaded.
     */
    private LinearLayout        moreConfigLayout;
    private RelativeLayout      channelChooseLayout;            // 通道
    private TextView            channelChooseText;              // 通道内容

    private RelativeLayout      blindEnableLayout;
    private RelativeLayout      detectTimeLayout;               // 时间段
    private RelativeLayout      moreConfigButtonLayout;
    private RelativeLayout      recordTimeLayout;               // 录像延时
    private ImageView           moreConfigButton;
    private TextView            recordTimeText;                 // 录像延时内容

    private RelativeLayout      alarmOutEnableLayout;
    private ImageView           recordEnableButton;             // 录像启用
    private ImageView           alarmOutEnableButton;           // 启用报警输出开关
    private ImageView           snapEnableButton;               // 抓图启用
    private TextView            alarmOutTimeText;               // 报警延时时间

    private RelativeLayout      recordChannelLayout;
    private TextView            recordChannelText;              // 录像通道
    private RelativeLayout      alarmOutChannelLayout;
    private TextView            alarmOutChannelText;            // 报警通道
    private TextView            snapChannelText;                  // 抓拍通道
    private RelativeLayout      alarmOutTimeLayout;             // 报警延时选择

    /**
     * Indexed by channel number. joinChannelNames and updateSnapChannelText skip any index at or
     * past its length, and a length of 1 hides every channel selector.
     */
    private String[]            channelNames;                   // 通道名称列表
    /**
     * Labels built as the channel label plus a two-digit number, e.g. a count of 3 gives "... 01",
     * "... 02", "... 03". Rebuilt in onGetResult, and an empty array hides the alarm-output rows.
     */
    private String[]            alarmOutChannelNames;           // 报警输出通道名称列表
    private int                 alarmOutChannelCount;           // 报警输出通道数量

    /**
     * The one config object that every setter writes into and saveConfig sends. While it is null,
     * almost every click handler does nothing.
     */
    private CFG_SHELTER_INFO    shelterInfo;                    // 遮挡检测配置对象

    private DeviceInfo          deviceInfo;                     // 当前设备信息

    /**
     * Channel whose config is shown. It is sent with getConfig and saveConfig, so it must change
     * together with shelterInfo.
     */
    private int                 channelNo;                      // 当前通道号

    /**
     * Set in saveConfig and cleared in onSetResult, so a second tap on save is ignored until the
     * device answers the first one.
     */
    private boolean             isSave = false;                 // 是否正在保存

    private View                snapChannelLayout;// 抓拍通道

    /**
     * These codes serve both as onActivityResult request codes and as the "action_flag_type" /
     * "action_flag" values carried back in events, so they must stay distinct.
     */
    private static final int REQUEST_CHANNEL_CHOOSE     = 100;
    private static final int REQUEST_RECCHANNEL_CHOOSE  = 101;
    private static final int REQUEST_ALARMOUT_CHANNEL_CHOOSE = 102;
    private static final int REQUEST_MODIFY_TIME        = 103;
    private static final int REQUEST_DELAY_ALARM        = 109;
    private static final int REQUEST_DELAY_RECORD       = 108;
    private static final int REQUEST_SNAP_CHANNEL       = 112;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity()); 
        // Missing id gives -1, which is passed straight to both managers.
        int deviceId=getArguments().getInt("deviceId",-1);
        deviceInfo= DeviceManager.getInstance().getDeviceById(deviceId);
        // The initial config arrives serialized under the "motionDetect" key. The next lines read
        // its nChannelID, so the argument must be present.
        shelterInfo = (CFG_SHELTER_INFO) getArguments().getSerializable("motionDetect");
        channelNames = ChannelManager.getInstance().getChannelNames(deviceId).toArray(new String[0]);
        alarmOutChannelCount = getArguments().getInt("alarmout_channel", 0);
        alarmOutChannelNames = new String[alarmOutChannelCount];
        channelNo = shelterInfo.nChannelID;
        for (int i = 0; i < alarmOutChannelCount; i++) {
            // %02d pads to two digits, so index 0 becomes "01" and index 11 becomes "12".
            String s = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            alarmOutChannelNames[i] = s;
        }

    }

    @Override
    protected void initPresenter() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared on every call, including when the cached view is reused.
        isViewDestroyed = false;
        // A View can have only one parent, and Android throws if a view that is still attached is
        // added again, so the cached root is detached from its old container before it is
        // returned.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the fragment framework attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.blinddetect_config_pad, container, false);
            initView(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        TextView titleCenter=(TextView)view.findViewById(R.id.title_center);
        titleCenter.setText(R.string.remote_type_video_detect_blind);
        ImageView backBtn = (ImageView) view.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(this);
        ImageView saveBtn = (ImageView) view.findViewById(R.id.title_right_image);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setBackgroundResource(R.drawable.title_save_btn);
        saveBtn.setOnClickListener(this);
        moreConfigLayout = (LinearLayout) view.findViewById(R.id.more_config_layout);
        channelChooseLayout = (RelativeLayout) view.findViewById(R.id.channel_choose_layout);
        channelChooseText = (TextView) view.findViewById(R.id.channel_choose_text);
        blindEnableLayout = (RelativeLayout) view.findViewById(R.id.blind_enable_layout);
        enableButton = (ImageView) view.findViewById(R.id.enable_btn);
        moreConfigButton = (ImageView) view.findViewById(R.id.more_config_btn);
        moreConfigButtonLayout = (RelativeLayout) view.findViewById(R.id.more_config_btn_layout);
        detectTimeLayout = (RelativeLayout) view.findViewById(R.id.detect_time_layout);
        // Only clicks matter for this row, so it stays local, like snapLayout.
        View recordLayout = (View) view.findViewById(R.id.record_layout);
        recordEnableButton = (ImageView) view.findViewById(R.id.record_enable_btn);
        recordChannelLayout = (RelativeLayout) view.findViewById(R.id.record_channel_layout);
        recordChannelText = (TextView) view.findViewById(R.id.record_channel_text);
        recordTimeLayout = (RelativeLayout) view.findViewById(R.id.record_time_layout);
        recordTimeText = (TextView) view.findViewById(R.id.record_time_text);
        alarmOutEnableLayout = (RelativeLayout) view.findViewById(R.id.alarmout_enable_layout);
        alarmOutEnableButton = (ImageView) view.findViewById(R.id.alarmout_enable_btn);
        alarmOutChannelLayout = (RelativeLayout) view.findViewById(R.id.alarmout_channel_layout);
        alarmOutChannelText = (TextView) view.findViewById(R.id.alarmout_channel_text);
        alarmOutTimeLayout = (RelativeLayout) view.findViewById(R.id.alarmout_time_layout);
        alarmOutTimeText = (TextView) view.findViewById(R.id.alarmout_time_text);
        View snapLayout = (View) view.findViewById(R.id.snapt_layout);
        snapEnableButton = (ImageView) view.findViewById(R.id.snapt_enable);
        snapChannelLayout = (View) view.findViewById(R.id.alarm_alarmout_snap_channel_choose_layout);
        snapChannelText = (TextView) view.findViewById(R.id.snap_channel);
        snapChannelLayout.setOnClickListener(this);
        channelChooseLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        blindEnableLayout.setOnClickListener(this);
        moreConfigButtonLayout.setOnClickListener(this);
        detectTimeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordChannelLayout.setOnClickListener(this);
        recordTimeLayout.setOnClickListener(this);
        alarmOutEnableLayout.setOnClickListener(this);
        alarmOutChannelLayout.setOnClickListener(this);
        alarmOutTimeLayout.setOnClickListener(this);
        snapLayout.setOnClickListener(this);
        // Must run last, because refreshViews writes into every field assigned above.
        refreshViews();
    }

    @Override
    protected void initData() {

    }

    /**
     * 跳转到选择通道页面
     * 
     * @param type
     *            选择类型
     * @param channelNames
     *            通道名称列表
     * @param usefulChannel
     *            已勾选的通道下标
     * @param actionFlagType
     *            选择结果返回时的标识
     */
    private void openChannelChoose(int type, String[] channelNames, int[] usefulChannel, int actionFlagType) {
        Bundle bundle=new Bundle();
        bundle.putInt("type",type);
        bundle.putStringArray("channelNames",channelNames);
        bundle.putIntArray("usefulChannel",usefulChannel);
        bundle.putInt("action_flag_type",actionFlagType);
        // All requests share the "device_manager_3page_action" action; only this flag value
        // differs between the channel, delay and time requests.
        bundle.putString("device_manager_3page_flag_key","device_manager_teleconfig_channelchoose_fragment_flag");
        BundleEvent baseEvent=new BundleEvent("device_manager_3page_action",bundle);
        baseEvent.post();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same handling as the matching onMessageEvent branches, for results delivered as activity
        // results. Anything other than RESULT_OK with data is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {

                case REQUEST_CHANNEL_CHOOSE:// 更换通道
                    showProgressDialog(R.string.common_msg_get_cfg, false);
                    channelNo = data.getIntExtra("channelNum", 0);
                    // channelNo must be a valid index into channelNames, or the array access
                    // throws.
                    channelChooseText.setText(channelNames[channelNo]);
                    // Asynchronous. The progress dialog opened above is dismissed in onGetResult.
                    BlindDetectConfigManager.getInstance().getConfig(deviceInfo, channelNo, this);
                    break;
                case REQUEST_RECCHANNEL_CHOOSE: // 录像通道
                    int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
                    BlindDetectConfigManager.getInstance().setRecordChannels(shelterInfo, usefulChannel);
                    recordChannelText.setText(joinChannelNames(usefulChannel, channelNames));
                    break;
                case REQUEST_ALARMOUT_CHANNEL_CHOOSE: // 报警输出通道
                    int[] usefulChannel1 = data.getIntArrayExtra("usefulChannel");
                    BlindDetectConfigManager.getInstance().setAlarmOutChannels(shelterInfo, usefulChannel1);
                    alarmOutChannelText.setText(joinChannelNames(usefulChannel1, alarmOutChannelNames));
                    break;
                case REQUEST_MODIFY_TIME: // 设置布防时间
                    ArrayList<String> sections = null;
                    if (null != data) {
                        sections = data.getStringArrayListExtra("time");
                    }
                    int dayOfWeek = 7;// 一星期七天的布防时间段
                    int sectionCount = 6;// 一天有6个时间段
                    // Creates a 7x6 array whose elements start as null. If sections is null, the
                    // elements stay null and the array is still passed on.
                    CFG_TIME_SECTION[][] timeSection = (CFG_TIME_SECTION[][]) Array.newInstance(
                            CFG_TIME_SECTION.class, new int[] { dayOfWeek, sectionCount });

                    if (sections != null) {
                        for (int i = 0; i < dayOfWeek; i++) {
                            for (int j = 0; j < sectionCount; j++) {
                                // The list is flat and day-major, matching openModifyTimeSection:
                                // day 2, section 3 reads index 2*6+3 = 15.
                                String sectionHosp = sections.get(i * sectionCount + j);
                                timeSection[i][j] = parseTimeSection(sectionHosp);

                            }
                        }
                    }
                    BlindDetectConfigManager.getInstance().setTimeSection(shelterInfo, timeSection);
                    break;
                case REQUEST_DELAY_RECORD:// 设置录像延时时间
                    String delaySecond = this.getString(R.string.remote_second);
                    int delay = 0;
                    if (null != data) {
                        delay = data.getIntExtra("delay", 0);
                    }
                    // E.g. a delay of 30 shows as "30" followed by the seconds label.
                    recordTimeText.setText(delay + delaySecond);
                    BlindDetectConfigManager.getInstance().setRecordLatch(shelterInfo, delay);
                    break;
                case REQUEST_DELAY_ALARM:// 设置报警输出延时时间
                    String delay1 = this.getString(R.string.remote_second);
                    int delay11 = 0;
                    if (null != data) {
                        delay11 = data.getIntExtra("delay", 0);
                    }
                    alarmOutTimeText.setText(delay11 + delay1);
                    BlindDetectConfigManager.getInstance().setAlarmOutLatch(shelterInfo, delay11);
                    break;
                case REQUEST_SNAP_CHANNEL:
                    if (data != null) {
                        CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
                        int[] usefulChannel2 = data.getIntArrayExtra("usefulChannel");
                        // channelsToMask is given the current mask as well as the chosen indexes,
                        // and its result replaces dwSnapshot.
                        handle.dwSnapshot = ChannelMaskUtils.channelsToMask(usefulChannel2, handle.dwSnapshot);
                        // An empty selection leaves abSnapshot as it was; only a non-empty one
                        // sets it.
                        if (usefulChannel2.length > 0) {
                            handle.abSnapshot = true;
                        }
                        updateSnapChannelText(usefulChannel2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Joins names with a space after each, trailing space included. Indexes past channelNames are
     * skipped, e.g. [0, 5] with four names gives "name0 ".
     */
    private void updateSnapChannelText(int[] usefulChannel2) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < usefulChannel2.length; i++) {
            int cha = usefulChannel2[i];
            if (cha < channelNames.length) {
                sb.append(channelNames[cha] + " ");
            }
        }
        snapChannelText.setText(sb.toString());
    }

    /**
     * Single dispatcher for every row registered in initView, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack(); // 返回置前页面
                break;
            case R.id.title_right_image:
                saveConfig(); // 保存设置内容
                break;
            case R.id.channel_choose_layout: // 跳转到选择通道
                // Only the channel switch passes its own request code as type and preselects just
                // the current channel; the other channel pickers pass -1.
                openChannelChoose(REQUEST_CHANNEL_CHOOSE, channelNames, new int[]{channelNo}, REQUEST_CHANNEL_CHOOSE);
                break;
            case R.id.blind_enable_layout:// 遮挡检测开关
                toggleBlindEnable();
                break;
            case R.id.more_config_btn_layout:// 更多设置
                toggleMoreConfig();
                break;
            case R.id.detect_time_layout:// 跳转到布防时间
                openModifyTimeSection();
                break;
            case R.id.record_layout: // 录像开关
                toggleRecordEnable();
                break;
            case R.id.record_time_layout:// 录像延时
                if (null != shelterInfo) {
                    // The record delay picker is limited to 10..300 and the alarm-output one to
                    // 0..300, both seeded with the value currently in the config.
                    showDelaySetting(REQUEST_DELAY_RECORD, shelterInfo.stuEventHandler.nRecordLatch, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_channel_layout:// 录像通道选择
                if (null != shelterInfo) {
                    // Converts the stored bit mask to channel indexes so the picker opens with
                    // them ticked.
                    int[] usefulChannel2 = ChannelMaskUtils.maskToChannels(shelterInfo.stuEventHandler.dwRecordMask);
                    openChannelChoose(-1, channelNames, usefulChannel2, REQUEST_RECCHANNEL_CHOOSE);
                }
                break;
            case R.id.alarmout_enable_layout:// 报警输出开关
                toggleAlarmOutEnable();
                break;
            case R.id.alarmout_time_layout:// 报警延时时间选择
                if (null != shelterInfo) {
                    showDelaySetting(REQUEST_DELAY_ALARM, shelterInfo.stuEventHandler.nAlarmOutLatch, 0, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.alarmout_channel_layout:// 报警输出通道选择
                if (null != shelterInfo) {
                    int[] usefulChannel2 = ChannelMaskUtils.maskToChannels(shelterInfo.stuEventHandler.dwAlarmOutMask);
                    openChannelChoose(-1, alarmOutChannelNames, usefulChannel2, REQUEST_ALARMOUT_CHANNEL_CHOOSE);
                }
                break;
            case R.id.snapt_layout:// 抓拍开关
                toggleSnapEnable();
                break;
            case R.id.alarm_alarmout_snap_channel_choose_layout:
                openSnapChannelChooser(REQUEST_SNAP_CHANNEL);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike openChannelChoose it puts no "type" key. Any code other than REQUEST_SNAP_CHANNEL
     * would leave both arrays null in the bundle.
     */
    private void openSnapChannelChooser(int requestSnapChannel) {
        String[] val = null;
        int[] usefulChannel2 = null;

        if (shelterInfo == null) {
            return;
        }
        CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
        switch (requestSnapChannel) {
            case REQUEST_SNAP_CHANNEL:
                usefulChannel2= ChannelMaskUtils.maskToChannels(handle.dwSnapshot);
                val=channelNames;
                break;
        }

        Bundle bundle=new Bundle();
        bundle.putIntArray("usefulChannel",usefulChannel2);
        bundle.putStringArray("channelNames",val);
        bundle.putInt("action_flag_type",REQUEST_SNAP_CHANNEL);
        bundle.putString("device_manager_3page_flag_key","device_manager_teleconfig_channelchoose_fragment_flag");
        BundleEvent baseEvent=new BundleEvent("device_manager_3page_action",bundle);
        baseEvent.post();
    }

    // 打开延时设置
    private void showDelaySetting(int request, int delay, int min, int max, String title) {
        // Posts a request for the delay page. The chosen value returns as "delay_setting_action"
        // with "action_flag" equal to request, and onMessageEvent matches it against the delay
        // codes.
        if (shelterInfo != null) {
            Bundle bundle=new Bundle();
            bundle.putInt("delay",delay);
            bundle.putInt("min",min);
            bundle.putInt("max",max);
            bundle.putString("configTitle",title);
            bundle.putInt("action_flag",request);
            bundle.putString("device_manager_3page_flag_key","device_manager_teleconfig_delaysetting_fragment_flag");
            BundleEvent baseEvent=new BundleEvent("device_manager_3page_action",bundle);
            baseEvent.post();
        }
    }

    private void refreshViews() {
        // Set even when there is no config, so the channel row always names the current channel.
        channelChooseText.setText(joinChannelNames(new int[] { channelNo }, channelNames));
        if (null == shelterInfo) {
            // A null config clears the action widgets to their defaults.
            resetViews(); // 如果设备返回的配置为空，则置为初始状态
        } else {
            if (shelterInfo.bEnable) {
                enableButton.setSelected(true);
            } else {
                enableButton.setSelected(false);
            }
            String delaySecond = this.getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
            recordEnableButton.setSelected(handle.bRecordEnable);
            recordChannelText.setText(joinChannelNames(ChannelMaskUtils.maskToChannels(handle.dwRecordMask), channelNames));
            recordTimeText.setText(handle.nRecordLatch + delaySecond);
            // Devices that report no alarm outputs get the three alarm-output rows hidden instead
            // of filled.
            if (alarmOutChannelNames.length == 0) {// 为了适配某些设备没有报警输出的情况
                alarmOutEnableLayout.setVisibility(View.GONE);
                alarmOutTimeLayout.setVisibility(View.GONE);
                alarmOutChannelLayout.setVisibility(View.GONE);
            } else {
                alarmOutEnableButton.setSelected(handle.bAlarmOutEn);
                alarmOutChannelText.setText(joinChannelNames(ChannelMaskUtils.maskToChannels(handle.dwAlarmOutMask), alarmOutChannelNames));
                alarmOutTimeText.setText(handle.nAlarmOutLatch + delaySecond);
            }
            // Snapshot channels are named from the main channel list, not the alarm-output list.
            updateSnapChannelText(ChannelMaskUtils.maskToChannels(handle.dwSnapshot));
            snapEnableButton.setSelected(handle.bSnapshotEn);
            // With a single channel there is nothing to choose, so all four channel selectors are
            // hidden.
            if (channelNames.length == 1) {// 为了适配一个通道的情况
                channelChooseLayout.setVisibility(View.GONE);
                recordChannelLayout.setVisibility(View.GONE);
                alarmOutChannelLayout.setVisibility(View.GONE);
                snapChannelLayout.setVisibility(View.GONE);
            }
        }
    }

    private void resetViews() {
        // Nulling the config makes every null-guarded handler, and saveConfig, do nothing until a
        // later successful getConfig.
        shelterInfo = null;
        recordEnableButton.setSelected(false);
		recordChannelText.setText("");
		recordTimeText.setText("");
		alarmOutEnableButton.setSelected(false);
		alarmOutChannelText.setText("");
		alarmOutTimeText.setText("");
		snapEnableButton.setSelected(false);
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * 把整型的channel转换为通道名称
     * 
     * @param channels
     *            有用的Channel下标
     * @return 对应的通道名称
     */
    private String joinChannelNames(int[] channels, String[] channelNames) {
        List<Integer> channel = new ArrayList<Integer>();
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] < channelNames.length) {
                channel.add(channels[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < channel.size(); i++) {
            int ch = channel.get(i);
            if (i == channel.size() - 1) {
                sb.append(channelNames[ch]);
            } else {
                sb.append(channelNames[ch] + getString(R.string.common_title_comma));
            }
        }
        return sb.toString();
    }

    /**
     * The button's current state decides the new value. The flipped value is shown, then written
     * into shelterInfo through the manager.
     */
    private void toggleBlindEnable() {
        if (shelterInfo != null) {
            boolean isSelect = enableButton.isSelected();
            if (!isSelect) {
                isSelect = true;
            } else {
                isSelect = false;
            }
            enableButton.setSelected(isSelect);
            BlindDetectConfigManager.getInstance().setEnable(shelterInfo, isSelect);
        }
    }

    /**
     * Expand and collapse state lives only in the button's selected flag. Nothing is written to
     * the config.
     */
    private void toggleMoreConfig() {
        if (shelterInfo != null) {
            if (moreConfigButton.isSelected()) {// 收起按钮
                moreConfigButton.setSelected(false);
                moreConfigLayout.setVisibility(View.GONE);
            } else {
                moreConfigButton.setSelected(true);
                moreConfigLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 跳转到检测时间段页面
     */
    private void openModifyTimeSection() {
        // Serializes the 7-day by 6-section table into 42 strings of the form "mask
        // HH:MM:SS-HH:MM:SS", e.g. "1 08:00:00-17:30:00", which parseTimeSection reads back.
        // stuTimeSection must be at least 7x6 with no null entries.
        if (null != shelterInfo) {
            ArrayList<String> sections = new ArrayList<>();
            CFG_TIME_SECTION[][] secs = shelterInfo.stuTimeSection;
            // 星期
            for (int i = 0; i < 7; i++) {
                // 时间段
                for (int j = 0; j < 6; j++) {
                    // Locale.US keeps the digits ASCII so the text can be parsed back with
                    // Integer.parseInt.
                    sections.add(String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d", secs[i][j].dwRecordMask, secs[i][j].nBeginHour, secs[i][j].nBeginMin, secs[i][j].nBeginSec, secs[i][j].nEndHour, secs[i][j].nEndMin, secs[i][j].nEndSec));
                }
            }
            Bundle bundle=new Bundle();
            bundle.putStringArrayList("time",sections);
            bundle.putString("device_manager_3page_flag_key","device_manager_teleconfig_detectshow_fragment_flag");
            BundleEvent baseEvent=new BundleEvent("device_manager_3page_action",bundle);
            baseEvent.post();
        }
    }

        @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        int usefulChannel[]=null;
        if(event instanceof BundleEvent){
            // The action string must match what the sender posts exactly, character for character.
            if("channel_choose_aciton".equals(event.getAction())){
                Bundle bundle=((BundleEvent) event).getBundle();
                int flag=bundle.getInt("action_flag_type");
                switch (flag){
                    case REQUEST_CHANNEL_CHOOSE:
                        showProgressDialog(R.string.common_msg_get_cfg, false);
                        channelNo = bundle.getInt("channelNum", 0);
                        // Same path as the REQUEST_CHANNEL_CHOOSE result in onActivityResult; the
                        // progress dialog waits for onGetResult.
                        channelChooseText.setText(channelNames[channelNo]);
                        BlindDetectConfigManager.getInstance().getConfig(deviceInfo, channelNo, this);
                        break;
                    case REQUEST_RECCHANNEL_CHOOSE: // 录像通道
                        usefulChannel = bundle.getIntArray("usefulChannel");
                        BlindDetectConfigManager.getInstance().setRecordChannels(shelterInfo, usefulChannel);
                        recordChannelText.setText(joinChannelNames(usefulChannel, channelNames));
                        break;
                    case REQUEST_ALARMOUT_CHANNEL_CHOOSE:
                        usefulChannel = bundle.getIntArray("usefulChannel");
                        BlindDetectConfigManager.getInstance().setAlarmOutChannels(shelterInfo, usefulChannel);
                        alarmOutChannelText.setText(joinChannelNames(usefulChannel, alarmOutChannelNames));
                        break;
                    case REQUEST_SNAP_CHANNEL:
                        // This branch reads shelterInfo.stuEventHandler directly, so it assumes a
                        // config is loaded when the answer arrives.
                        CFG_ALARM_MSG_HANDLE handle = shelterInfo.stuEventHandler;
                        usefulChannel = bundle.getIntArray("usefulChannel");
                        handle.dwSnapshot = ChannelMaskUtils.channelsToMask(usefulChannel, handle.dwSnapshot);
                        if (usefulChannel.length > 0) {
                            handle.abSnapshot = true;
                        }
                        updateSnapChannelText(usefulChannel);
                        break;
                    default:
                        break;
                }
            }else if("modify_detect_show_time_action".equals(event.getAction())){
                // The list must hold at least 42 entries in day-major order, or sections.get
                // throws.
                ArrayList<String> sections = ((BundleEvent) event).getBundle().getStringArrayList("time");
                int dayOfWeek = 7;// 一星期七天的布防时间段
                int sectionCount = 6;// 一天有6个时间段
                CFG_TIME_SECTION[][] timeSection = (CFG_TIME_SECTION[][]) Array.newInstance(
                        CFG_TIME_SECTION.class, new int[] { dayOfWeek, sectionCount });

                if (sections != null) {
                    for (int i = 0; i < dayOfWeek; i++) {
                        for (int j = 0; j < sectionCount; j++) {
                            String sectionHosp = sections.get(i * sectionCount + j);
                            timeSection[i][j] = parseTimeSection(sectionHosp);

                        }
                    }
                }
                BlindDetectConfigManager.getInstance().setTimeSection(shelterInfo, timeSection);
            }else if("delay_setting_action".equals(event.getAction())){
                Bundle bundle=((BundleEvent) event).getBundle();
                String delaySecond = this.getString(R.string.remote_second);
                int delay = 0;
                // Defaults to 0, which matches no case, so a delay answer without a bundle changes
                // nothing.
                int action_flag=0;
                if (null != bundle) {
                    delay = bundle.getInt("delay", 0);
                    action_flag = bundle.getInt("action_flag");
                }
                switch (action_flag){
                    case REQUEST_DELAY_RECORD:// 设置录像延时时间
                        recordTimeText.setText(delay + delaySecond);
                        BlindDetectConfigManager.getInstance().setRecordLatch(shelterInfo, delay);
                        break;
                    case REQUEST_DELAY_ALARM:
                        alarmOutTimeText.setText(delay + delaySecond);
                        BlindDetectConfigManager.getInstance().setAlarmOutLatch(shelterInfo, delay);
                        break;
                }
            }
        }
    }

    /**
     * 解析时间格式
     */
    private CFG_TIME_SECTION parseTimeSection(String str) {
        // Reverses the format built in openModifyTimeSection. "1 08:00:00-17:30:00" splits on the
        // space into mask 1 and "08:00:00-17:30:00", then on "-" and ":" into begin 8,0,0 and end
        // 17,30,0. A malformed string throws NumberFormatException or
        // ArrayIndexOutOfBoundsException, and this method does not catch it.
        CFG_TIME_SECTION section = new CFG_TIME_SECTION();
        // 刨析一星期的一个时间
        String[] temps = str.split(" ");
        String[] times = temps[1].split("-");

        String[] bTime = times[0].split(":");
        String[] eTime = times[1].split(":");

        section.dwRecordMask = Integer.valueOf(temps[0]);
        section.nBeginHour = Integer.parseInt(bTime[0]);
        section.nBeginMin = Integer.parseInt(bTime[1]);
        section.nBeginSec = Integer.parseInt(bTime[2]);
        section.nEndHour = Integer.parseInt(eTime[0]);
        section.nEndMin = Integer.parseInt(eTime[1]);
        section.nEndSec = Integer.parseInt(eTime[2]);

        return section;
    }

    /**
     * Same flip pattern as toggleBlindEnable, here applied to the record flag.
     */
    private void toggleRecordEnable() {
        if (shelterInfo != null) {
            boolean isSelect = recordEnableButton.isSelected();
            if (!isSelect) {
                isSelect = true;
            } else {
                isSelect = false;
            }
            recordEnableButton.setSelected(isSelect);
            BlindDetectConfigManager.getInstance().setRecordEnable(shelterInfo, isSelect);
        }
    }

    /**
     * Same flip pattern as toggleBlindEnable, here applied to the alarm-output flag.
     */
    private void toggleAlarmOutEnable() {
        if (shelterInfo != null) {
            boolean isSelect = alarmOutEnableButton.isSelected();
            if (!isSelect) {
                isSelect = true;
            } else {
                isSelect = false;
            }
            alarmOutEnableButton.setSelected(isSelect);
            BlindDetectConfigManager.getInstance().setAlarmOutEnable(shelterInfo, isSelect);
        }
    }

    /**
     * Same flip pattern as toggleBlindEnable, here applied to the snapshot flag.
     */
    private void toggleSnapEnable() {
        if (shelterInfo != null) {
            boolean isSelect = snapEnableButton.isSelected();
            if (!isSelect) {
                isSelect = true;
            } else {
                isSelect = false;
            }
            snapEnableButton.setSelected(isSelect);
            BlindDetectConfigManager.getInstance().setSnapshotEnable(shelterInfo, isSelect);
        }
    }
    private void saveConfig() {
        // Needs a loaded config and no save in flight. The whole shelterInfo is sent for the
        // current channelNo, and the answer comes back in onSetResult.
        if (null != shelterInfo && !isSave) {
            isSave = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            BlindDetectConfigManager.getInstance().saveConfig(deviceInfo, channelNo, shelterInfo, this);
        }
    }

    @Override
    public void onSetResult(int result) {
        // 0 means success. The branch for 0x80000019 adds the no-permission text before the
        // generic save-failure message, and any other value gets only the save-failure message
        // (code 20004).
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success, 20000);
        } else if (result == 0x80000019) { // 没有权限
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(20004, getActivity()), 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(20004, getActivity()), 0);
        }
        // Runs for every result, so the dialog closes and isSave is released whatever the outcome.
        dismissProgressDialog();
        isSave = false;
    }

    @Override
    public void onGetResult(int result, LoginHandle handle, int outputNum, CFG_SHELTER_INFO info) {
        // If the fragment is no longer visible, only the dialog is closed; the config and names
        // keep their previous values.
        if (!isVisible()) {
            dismissProgressDialog();
            return;
        }
        // The result replaces the config even on failure, but resetViews in the failure branch
        // nulls it again.
        this.shelterInfo = info;
        this.alarmOutChannelCount = outputNum;
        // Alarm-output labels are rebuilt from the count the device reports, using the same scheme
        // as onCreate.
        this.alarmOutChannelNames = new String[alarmOutChannelCount];

        for (int i = 0; i < alarmOutChannelCount; i++) {
            String s = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            alarmOutChannelNames[i] = s;
        }

        if (result == 0) {
            refreshViews();
        } else {
            resetViews();
            // Load failure shows the generic error for code 20003, and the screen stays in its
            // reset state.
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }
        dismissProgressDialog();
    }
}
