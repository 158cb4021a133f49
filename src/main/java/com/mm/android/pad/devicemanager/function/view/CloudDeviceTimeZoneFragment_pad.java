/*
 * Shows a cloud device's time zone and summer-time settings on a pad layout and acts as the view
 * side of CloudDeviceTimeZonePresenter, which receives every click and drives the setters here.
 * Sub-pages for the summer-time range and the time-zone list are opened by posting an ActionEvent
 * with "device_manager_3page_action" and a flag key. Their answers arrive later as ActionEvents in
 * onMessageEvent, which updates the labels, the presenter or the shared device. The content view
 * is inflated once and then reused. initView only stores the root, so initData, which looks up
 * every widget, must run after it.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.devicemanager.presenter.CloudDeviceTimeZonePresenter;
import com.mm.android.direct.cloud.devicemanager.view.CloudDeviceTimeZoneView;
import com.mm.android.direct.cloud.model.CloudTimeZone;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.logic.utility.DeviceTypeUtils;

/**
 * 云设备时区设置
 */
public class CloudDeviceTimeZoneFragment_pad extends BaseMvpFragment implements CloudDeviceTimeZoneView {
    /**
     * Read from the "deviceEntity" argument and passed to the presenter. Its area index is
     * overwritten here when a time-zone choice comes back, so both sides see the new value.
     */
    private DeviceEntity device;
    private CloudDeviceTimeZonePresenter presenter;
    private View contentView;
    private View rootView;

    private View summerTimeSelect;
    private ImageView summerTimeSwitch;
    private ImageView defaultSwitch;
    private TextView dateFromText;
    private TextView dateToText;
    private TextView utcText;
    /**
     * Read from the "type" argument, default 0. A value of 1 hides the default-setting rows and
     * calls presenter.applyType.
     */
    private int type;

    @Override
    public void setSummerTimeSelectVisibility(int v) {
        // Like the other view setters, this needs initData to have run first, because the widget
        // fields stay null until then and a call would throw NullPointerException.
        summerTimeSelect.setVisibility(v);
    }

    @Override
    protected void initView(View root) {
        // Only the root is kept here. All widget lookups happen in initData, which reads rootView,
        // so the order initView then initData matters.
        this.rootView = root;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setDateFromText(String time) {
        dateFromText.setText(time);
    }

    @Override
    public void showToast(String msg, int resId) {
        showToastInfo(msg, resId);
    }

    @Override
    public void openSummerTimePage(String time1, String time2) {
        // The summer-time page gets the current from/to texts. An edited range comes back as a
        // "modify_summertime_action" event.
        Bundle bundle = new Bundle();
        bundle.putString("from_time",time1);
        bundle.putString("to_time",time2);
        bundle.putString("device_manager_3page_flag_key","device_manager_cloud_device_sumtime_fragment_flag");
        ActionEvent event = new ActionEvent("device_manager_3page_action",bundle);
        event.post();
    }

    @Override
    public boolean isSummerTimeSelected() {
        return summerTimeSwitch.isSelected();
    }

    @Override
    public void setSummerTimeSelected(boolean b) {
        summerTimeSwitch.setSelected(b);
    }

    @Override
    public void openTimeZoneSelect(int areaIndex) {
        Bundle bundle = new Bundle();
        // The selection page is told the device's current area index. A chosen city comes back as
        // a "modify_timezone_action" event.
        bundle.putInt("AreaIndex",device.getAreaIndex());
        bundle.putString("device_manager_3page_flag_key","device_manager_cloud_device_select_time_zon_fragment_flag");
        ActionEvent event = new ActionEvent("device_manager_3page_action",bundle);
        event.post();
    }

    @Override
    public void setDateToText(String time) {
        dateToText.setText(time);
    }

    @Override
    public boolean isDefaultSelected() {
        return defaultSwitch.isSelected();
    }

    @Override
    public void showWaiting() {
        showProgressDialog(R.string.common_msg_wait,false);
    }

    @Override
    public void setUtcText(String cityName) {
        utcText.setText(cityName);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void closeFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter after the base class has seen them.
        presenter.onActivityResult(requestCode,resultCode,data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isReSetContentView = false;
        // When the fragment returns from the back stack, the cached view is reused together with
        // its presenter and field state. It must first be detached from its old parent, because
        // adding a view that still has a parent throws IllegalStateException.
        if(contentView != null){
            ViewGroup parent = (ViewGroup)contentView.getParent();
            if(parent != null){
                parent.removeView(contentView);
            }
        }else{
            // First creation only: inflate, then initView, then initData, in that order.
            contentView = inflater.inflate(R.layout.device_add_time_zone_pad, container, false);
            initView(contentView);
            initData();
        }
        return contentView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent) {
            // Both labels and the presenter receive the new range. A missing key yields null,
            // which is passed on unchanged.
            if ("modify_summertime_action".equals(event.getAction())) {
                LogHelper.d("blue","ModifySummerTimeEvent",null);
                Bundle bundle = ((ActionEvent) event).getBundle();
                String beginSumTime = bundle.getString("beginSumTime");
                String endSumTime = bundle.getString("endSumTime");
                setDateFromText(beginSumTime);
                setDateToText(endSumTime);
                presenter.setSummerTime(beginSumTime,endSumTime);
            }

            if ("modify_timezone_action".equals(event.getAction())) {
                LogHelper.d("blue","ModifyTimeZoneEvent",null);
                Bundle bundle = ((ActionEvent) event).getBundle();
                // The bundle must hold a CloudTimeZone.Item under "city"; a missing entry makes
                // the next line throw NullPointerException.
                CloudTimeZone.Item city = (CloudTimeZone.Item) bundle.getSerializable("city");
                device.setAreaIndex(city.getAreaIndex());
                // The label is built from "(", the zone text, ")" and the city name, in that
                // order.
                setUtcText(DeviceTypeUtils.concat("(",city.getTimeZone(),")",city.getCityName()));
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        // The arguments bundle must be present and must carry "deviceEntity"; otherwise later
        // calls on device fail.
        Bundle bundle = getArguments();
        device = (DeviceEntity) bundle.getSerializable("deviceEntity");
        type = getArguments().getInt("type",0);

        TextView titleCenter = (TextView)rootView.findViewById(R.id.title_center);
        titleCenter.setText(R.string.cloud_add_devcie_config_title);
        ImageView leftImageView = (ImageView)rootView.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_back_btn_s);

        View timeZoneSelect = rootView.findViewById(R.id.add_device_time_zone); // 时区选择
        summerTimeSwitch = (ImageView)rootView.findViewById(R.id.add_device_summer_time_switch);  // 夏时令开关
        summerTimeSelect = rootView.findViewById(R.id.add_device_summer_time_select); // 夏时令起始时间
        defaultSwitch = (ImageView)rootView.findViewById(R.id.add_device_def_switch); // 默认开关
        dateFromText = (TextView)rootView.findViewById(R.id.add_device_date_time_from); // 夏时令起始的日期
        dateToText = (TextView)rootView.findViewById(R.id.add_device_date_time_to); //夏时令结束的日期
        utcText = (TextView)rootView.findViewById(R.id.add_device_timezone_utc); // 时区
        View tiemZonePreviewSelect = rootView.findViewById(R.id.add_device_tiem_zone_preview); // 预览

        // The presenter is created only after every widget is found. One presenter instance then
        // handles clicks from the back button, the zone row, the summer-time switch and range row,
        // the default switch and the preview row.
        presenter = new CloudDeviceTimeZonePresenter(getActivity(),this,device);
        presenter.setType(type);
        presenter.setEnabled(true);
        leftImageView.setOnClickListener(presenter);
        timeZoneSelect.setOnClickListener(presenter);
        summerTimeSwitch.setOnClickListener(presenter);
        summerTimeSelect.setOnClickListener(presenter);
        defaultSwitch.setOnClickListener(presenter);
        tiemZonePreviewSelect.setOnClickListener(presenter);
        // In type 1 the default-setting layout and its tag are removed from layout (GONE), and the
        // presenter is told about the type after its listeners are set.
        if(type == 1){
            rootView.findViewById(R.id.default_setting_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.default_setting_tag).setVisibility(View.GONE);
            presenter.applyType(type);
        }
    }
}
