/*
 * Shows an alarm box's weekly arm/disarm schedule as a read-only chart. The device and a
 * NET_CFG_ARMSCHEDULE_INFO come from the fragment arguments, and updateTimeSections turns the
 * schedule's 7×6 grid of time sections into per-day lists of enabled ranges, keyed by short
 * weekday names, for DetectView. The modify button posts an event that opens the setting page with
 * the current schedule and device. An edited schedule returns as
 * "modify_alarmbox_config_period_action" and the chart is rebuilt. The content view is inflated
 * once and reused across onCreateView calls.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_TSECT;
import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.gdmssphone.DetectView;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.data.AlarmBoxSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设置布防撤防时间
 */
public class LocalDeviceAlarmBoxConfigPeriodFragment_pad extends BaseMvpFragment {
    private AlarmBoxSource device;
    private NET_CFG_ARMSCHEDULE_INFO schedule;
    /**
     * A LinkedHashMap keeps the days in insertion order, so the chart follows the order of the
     * week_short array. A new map is built on every update.
     */
    private LinkedHashMap<String, List<TimeRange>> timeSections;
    private View contentView;
    private DetectView detectView;

    @Override
    protected void initView(View root) {
        TextView titleCenter = (TextView) root.findViewById(R.id.title_center);
        titleCenter.setText(R.string.remote_detect_time);
        ImageView leftImageView = (ImageView) root.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        ImageView modifyButton = (ImageView) root.findViewById(R.id.title_right_image);
        modifyButton.setBackgroundResource(R.drawable.title_btn_modify);
        modifyButton.setVisibility(View.VISIBLE);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingPage();
            }
        });
        detectView = (DetectView) root.findViewById(R.id.alarmbox_config_period_view);
    }

    private void openSettingPage(){
        Bundle bundle = new Bundle();
        // The setting page receives the schedule currently shown, along with the device it belongs
        // to.
        bundle.putSerializable("time",schedule);
        bundle.putSerializable("device",device);
        bundle.putString("device_manager_3page_flag_key",
                "device_manager_local_device_alarmbox_config_setting_flag");
        ActionEvent event = new ActionEvent("device_manager_3page_action",bundle);
        event.post();
    }

    @Override
    protected void initListener() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isReSetContentView = false;
        // On return from the back stack the cached view is reused after being detached from its
        // old parent, since a view can have only one parent.
        if(contentView != null){
            ViewGroup parent = (ViewGroup)contentView.getParent();
            if(parent != null){
                parent.removeView(contentView);
            }
        }else{
            contentView = inflater.inflate(R.layout.alarmbox_config_period_pad, container, false);
            // initView must come before initData because updateTimeSections writes to detectView.
            initView(contentView);
            initData();
        }
        return contentView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent){
            if ("modify_alarmbox_config_period_action".equals(event.getAction())){
                // The schedule is replaced by the edited one. If the event carries none, schedule
                // becomes null and the chart keeps its previous contents.
                schedule = (NET_CFG_ARMSCHEDULE_INFO) ((ActionEvent) event).getBundle()
                        .getSerializable("time");
                updateTimeSections();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        device = (AlarmBoxSource)getArguments().getSerializable("device");
        schedule = (NET_CFG_ARMSCHEDULE_INFO)getArguments().getSerializable("time");
        updateTimeSections();
    }

    protected void updateTimeSections(){
        // With no schedule, the chart is left as it was.
        if(schedule == null){
            return;
        }

        // week_short must have at least seven entries; row i of the grid is labelled with entry i.
        String[] wdayStrings = getResources().getStringArray(R.array.week_short);
        timeSections = new LinkedHashMap<>();
        for (int i = 0; i < 7; i++) {
            List<TimeRange> rangeList = new ArrayList<>();
            // Each day has six section slots, and stuTimeSection must be at least 7×6 or the loop
            // throws ArrayIndexOutOfBoundsException.
            for (int j = 0; j < 6; j++) {
                SDK_TSECT tsect = schedule.stuTimeSection[i][j];

                TimeRange tr = convertSection(tsect);
                // Disabled slots are skipped, so a day with none still appears in the map with an
                // empty list.
                if (tr != null) {
                    rangeList.add(tr);
                }
            }
            timeSections.put(wdayStrings[i], rangeList);
        }

        detectView.setTimes(timeSections);
    }

    private TimeRange convertSection(SDK_TSECT tsect) {
        TimeRange range = null;
        // Only bEnable equal to 1 counts as enabled; any other value yields null. Example: an
        // enabled 08:00:00–18:30:00 slot becomes TimeRange(TimeOfDay(8,0,0), TimeOfDay(18,30,0)).
        if (tsect.bEnable == 1) {
            TimeOfDay startTime = new TimeOfDay(tsect.iBeginHour, tsect.iBeginMin, tsect.iBeginSec);
            TimeOfDay endTime = new TimeOfDay(tsect.iEndHour, tsect.iEndMin, tsect.iEndSec);
            range = new TimeRange(startTime, endTime);
        }
        return range;
    }

}
