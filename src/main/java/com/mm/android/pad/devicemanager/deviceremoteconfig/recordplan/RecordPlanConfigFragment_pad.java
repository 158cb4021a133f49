/*
 * Shows one channel's weekly recording schedule for a device and lets the user switch channels or
 * open the schedule editor. loadArguments reads the device, channel names, an initial
 * CFG_RECORD_INFO and the channel index from the fragment arguments, then draws them. Choosing
 * another channel posts a chooser request; the chooser's channel_choose_aciton event leads to
 * requestConfig, and a successful onRecordInfoResult swaps in the new record and channel together.
 * refreshView turns the record's day-by-section grid into per-day slot lists for
 * RecordScheduleView. Edits from the setting page come back as a
 * modify_remote_config_record_plan_action event and replace recordInfo directly.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.IntentFilter;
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
import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.config.record.RecordConfigManager;
import com.mm.buss.config.record.GetConfigContract.RecordInfoCallback;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigFragment_pad extends BaseMvpFragment implements RecordInfoCallback {

    private RecordScheduleView recordPlanView;
    /**
     * Schedule currently displayed. It is null until one arrives through the arguments or a load,
     * and while it is null refreshView only updates the channel label.
     */
    private CFG_RECORD_INFO recordInfo;
    private RelativeLayout channelChooseLayout;
    private TextView channelChooseText;

    private DeviceInfo deviceInfo;
    private String[] channelNames;
    /**
     * Always equals channelNames.length. When it is 1, the channel chooser row is hidden once a
     * record has been drawn.
     */
    private int channelCount;//获取通道数量
    /**
     * Index into channelNames of the channel whose schedule recordInfo holds.
     */
    private int channel;
    private int requestedChannel;
    /**
     * Rebuilt on every refresh and keyed by short weekday name. The LinkedHashMap keeps the order
     * of the week_short array, so the view lists the days in that order.
     */
    private Map<String, List<RecordPlanSlot>> weekTimes;
    private ProgressDialog progressDialog;
    private View rootView;

    /**
     * Asks the host to open the channel chooser, with the current channel as the only entry in
     * usefulChannel. The action_flag is read back in onMessageEvent to recognise chooser results
     * meant for this page.
     */
    private void openChannelChooser() {
        Bundle data = new Bundle();
        data.putInt("type", 100);
        data.putStringArray("channelNames", this.channelNames);
        data.putIntArray("usefulChannel", new int[]{this.channel});
        data.putString("action_flag", "record_plan_config_flag");
        data.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        new ActionEvent("device_manager_3page_action", data).post();
    }

    /**
     * The progress dialog is dismissed before the page is popped, so no dialog outlives the
     * fragment.
     */
    private void closePage() {
        dismissProgress();
        getFragmentManager().popBackStack();
    }

    private void dismissProgress() {
        hideProgressDialog();
    }

    protected void hideProgressDialog() {
        // Does nothing when no dialog is held or it is already hidden. The reference is cleared
        // after dismissal, so a repeated call is also a no-op.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Hands the whole record, the device id and the channel to the setting page. It does nothing
     * while no record has been loaded. The edited record returns through the
     * modify_remote_config_record_plan_action event.
     */
    private void openModifyPage() {
        if (this.recordInfo != null) {
            Bundle data = new Bundle();
            data.putInt("deviceId", deviceInfo.getDeviceId());
            data.putSerializable("time", this.recordInfo);
            data.putInt("channelNum", channel);
            data.putString("device_manager_3page_flag_key", "device_manager_teleconfig_recordplan_setting_fragment_flag");
            new ActionEvent("device_manager_3page_action", data).post();
        }
    }

    /**
     * Used for records returned by the setting page. channel is left unchanged, so the label keeps
     * naming the same channel.
     */
    private void setRecordInfo(CFG_RECORD_INFO recordInfo) {
        this.recordInfo = recordInfo;
        refreshView();
    }

    private void refreshView() {
        // Runs even when recordInfo is null, so channelNames must be loaded and channel must be a
        // valid index before any refresh.
        channelChooseText.setText(channelNames[channel]);
        if (recordInfo != null) {
            String[] weekdays = getResources().getStringArray(R.array.week_short);
            weekTimes = new LinkedHashMap<>();
            // stuTimeSection is indexed [day][section], seven days of six sections each, and
            // weekdays[j] names row j. The week_short array must therefore hold at least seven
            // entries.
            for (int j = 0; j < 7; j++) {
                List<RecordPlanSlot> list = new ArrayList<RecordPlanSlot>();
                for (int i = 0; i < 6; i++) {
                    RecordPlanSlot slot = buildSlot(recordInfo.stuTimeSection[j][i]);
                    if (slot != null)
                        list.add(slot);
                }
                weekTimes.put(weekdays[j], list);
            }
            recordPlanView.setTimes(weekTimes);
            // Hiding happens only once a record is shown, and the row is not made visible again
            // here.
            if (channelCount == 1) {
                channelChooseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the same begin-to-end range to each record type whose mask bit is set, and null to the
     * others. For example, mask 5 (binary 101) has bits 4 and 1 set, so normal and motion get the
     * range and alarm gets null.
     */
    private RecordPlanSlot buildSlot(CFG_TIME_SECTION section) {
        TimeRange timeSection = new TimeRange(new TimeOfDay(section.nBeginHour, section.nBeginMin, section.nBeginSec), new TimeOfDay(section.nEndHour, section.nEndMin, section.nEndSec));
        TimeRange normal = ((section.dwRecordMask & 0x00000004) == 4) ? timeSection : null;
        TimeRange motion = ((section.dwRecordMask & 0x00000001) == 1) ? timeSection : null;
        TimeRange alarm = ((section.dwRecordMask & 0x00000002) == 2) ? timeSection : null;
        RecordPlanSlot slot = new RecordPlanSlot(normal, motion, alarm);
        return slot;
    }

    /**
     * The loading dialog is shown non-cancellable. The result comes back through
     * onRecordInfoResult, which this fragment implements as the callback.
     */
    private void requestConfig(int channelId) {
        showLoading(R.string.common_msg_get_cfg,false);
        // channel is set only when the record for the requested channel arrives, so that the
        // label shown by refreshView always matches the schedule shown.
        this.requestedChannel = channelId;
        RecordConfigManager.getInstance().getRecordConfig(deviceInfo, channelId, RecordPlanConfigFragment_pad.this);
    }

    /**
     * Wires the title buttons, the chooser row and the schedule view. It must run before
     * refreshView, which writes to channelChooseText and recordPlanView.
     */
    protected void initViews(View contenView)
    {
        ((TextView) contenView.findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);

        ImageView imageLeft = (ImageView) contenView.findViewById(R.id.title_left_image);
        imageLeft.setBackgroundResource(R.drawable.title_btn_back);
        imageLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        ImageView modify = (ImageView) contenView.findViewById(R.id.title_right_image);
        modify.setVisibility(View.VISIBLE);
        modify.setBackgroundResource(R.drawable.title_btn_modify);
        modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openModifyPage();
            }
        });

        channelChooseLayout = (RelativeLayout) contenView.findViewById(R.id.channel_choose_layout);
        channelChooseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChannelChooser();
            }
        });
        channelChooseText = (TextView) contenView.findViewById(R.id.channel_choose_text);

        this.recordPlanView = (RecordScheduleView) contenView.findViewById(R.id.record_plan_view);
    }

    @Override
    protected void onPrepare()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        autoInit = false;
        // The inflated view is kept across view recreation. On reuse it is detached from its old
        // parent so it can be returned again. initViews and loadArguments run only on first
        // inflation, so the loaded record and channel survive returning to this page.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.record_plan_config_pad, container, false);
            initViews(rootView);
            loadArguments();
        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        if (baseEvent instanceof ActionEvent) {
            if ("modify_remote_config_record_plan_action".equals(baseEvent.getAction())) {
                Bundle data = ((ActionEvent) baseEvent).getBundle();
                // Replaces the displayed record with the edited object returned by the setting
                // page, without reloading from the device.
                CFG_RECORD_INFO info = (CFG_RECORD_INFO) data.getSerializable("time");
                setRecordInfo(info);
            }
            if ("channel_choose_aciton".equals(baseEvent.getAction())) {
                Bundle data = ((ActionEvent) baseEvent).getBundle();
                String flag = data.getString("action_flag");
                // Only chooser results tagged by openChannelChooser are handled here. A missing
                // channelNum falls back to channel 0.
                if ("record_plan_config_flag".equals(flag)) {
                    int channelId = data.getInt("channelNum", 0);
                    requestConfig(channelId);
                }
            }
        }
    }

    @Override
    public void onRecordInfoResult(int result, CFG_RECORD_INFO recordInfo) {
        // On failure recordInfo and channel keep their previous values. Loading is hidden and the
        // view is redrawn either way.
        if (result == 0) {
            this.channel = requestedChannel;
            this.recordInfo = recordInfo;
        } else
            showMessage(ErrorMessages.getErrorMessage(20004, getActivity()),0);
        hideLoading();
        refreshView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void loadArguments()
    {
        Bundle data = getArguments();
        int deviceId = data.getInt("deviceId", -1);
        this.deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        List<String> list = ChannelManager.getInstance().getChannelNames(deviceId);
        this.channelNames = list.toArray(new String[0]);
        this.channelCount = channelNames.length;
        // May be null when no record was passed in. In that case only the label is drawn until a
        // record arrives.
        this.recordInfo = ((CFG_RECORD_INFO) data.getSerializable("recordPlan"));
        // Defaults to 0 when the argument is absent, so channelNames must have at least one entry.
        this.channel = data.getInt("chooseChannel", 0);
        refreshView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }
}
