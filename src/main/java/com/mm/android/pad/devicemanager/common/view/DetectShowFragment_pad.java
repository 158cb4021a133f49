/*
 * Shows the week's detection periods read-only in a DetectView, built from the same flat list of
 * 42 "<enabled> <start>-<end>" strings. loadTimes parses the arguments at creation and again
 * whenever a modify_detect_setting_time_action event arrives from the settings screen.
 * openSettings hands the current list to the editor. goBack posts the list back as a BundleEvent
 * before popping the back stack.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.DetectView;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DetectShowFragment_pad extends BaseMvpFragment {

    private View rootView;
    private DetectView detectView;

    /**
     * The raw strings are kept unchanged, so openSettings and goBack can pass on exactly what was
     * loaded.
     */
    private ArrayList<String> timeList;
    /**
     * Insertion order is kept, so days reach DetectView in week order, keyed by their short names.
     */
    private LinkedHashMap<String, List<TimeRange>> timesByDay;

    // parses "<enabled> HH:mm:ss-HH:mm:ss"; returns null for a disabled period
    private TimeRange parseTimeRange(String s) {
        TimeRange result = null;
        String[] ss = s.split(" ");
        // "0 ..." gives null, and any other flag counts as enabled. For example, "1
        // 08:30:00-17:00:00" gives TimeOfDay(8,30,0) to TimeOfDay(17,0,0).
        if (!ss[0].equals("0")) {
            String[] times = ss[1].split("-");
            String[] start = times[0].split(":");
            String[] end = times[1].split(":");

            TimeOfDay startTime = new TimeOfDay(Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]));
            TimeOfDay endTime = new TimeOfDay(Integer.parseInt(end[0]), Integer.parseInt(end[1]), Integer.parseInt(end[2]));
            result = new TimeRange(startTime, endTime);
        }
        return result;
    }

    /**
     * A bundle without "time" sets timeList to null, and timesByDay and the view keep their
     * previous contents.
     */
    private void loadTimes(Bundle bundle) {
        timeList = bundle.getStringArrayList("time");
        if (null != timeList) {
            String[] week = getResources().getStringArray(R.array.week_short);

            timesByDay = new LinkedHashMap<String, List<TimeRange>>();
            // Entry i*6+j is day i, period j, the same layout DetectSettingFragment_pad writes.
            for (int i = 0; i < 7; i++) {
                List<TimeRange> timeInDay = new ArrayList<TimeRange>();
                for (int j = 0; j < 6; j++) {
                    TimeRange t = parseTimeRange(timeList.get(i * 6 + j));
                    // Disabled periods are dropped, so a day holds 0 to 6 ranges.
                    if (null != t) {
                        timeInDay.add(t);
                    }
                }
                timesByDay.put(week[i], timeInDay);
            }

            detectView.setTimes(timesByDay);
        }
    }

    private void goBack() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", timeList);
        // Hands the possibly edited list to the screen that opened this one.
        new BundleEvent("modify_detect_show_time_action", bundle).post();

        getFragmentManager().popBackStack();
    }

    private void openSettings() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("time", timeList);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_detect_setting_fragment_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    @Override
    protected void lazyLoad() {

    }

    protected void initViews(View view) {
        TextView title = (TextView)view.findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView leftBtn = (ImageView)view.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });
        ImageView rightBtn = (ImageView)view.findViewById(R.id.title_right_image);
        rightBtn.setBackgroundResource(R.drawable.title_btn_modify);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openSettings();
            }
        });

        detectView = (DetectView)view.findViewById(R.id.detect_view);
    }

    @Override
    protected void initData() {
        loadTimes(getArguments());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.initEnvironment(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same root view is reused as in the settings fragment. The DetectView therefore keeps
        // its times, and initData is not run again on return.
        isPrepared = false;
        if (rootView != null) {
            ViewGroup viewParent = (ViewGroup)rootView.getParent();
            if (viewParent != null) {
                viewParent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.detect_show_pad, container, false);
            initViews(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            // save in the settings fragment posts this, and the display is rebuilt from its list.
            if ("modify_detect_setting_time_action".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                loadTimes(bundle);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
