/*
 * Reads the device row from the arguments, shows its serial, and shows the name of the cached copy
 * for that serial when the account's cache holds one. The name and password rows post a page
 * action carrying the current row and a flag naming the page to open. When a
 * modify_cloud_device_info_action event arrives, showDevice reads the cache again, so a saved name
 * appears without reopening this page.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * The edit page of an owned cloud device ("device", its cached row): its serial, and the name and
 * password entries, each opening its own page. After either is saved the name shown here is read
 * again from the account's device cache.
 */
public class CloudDeviceEditFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Replaced by the cached row whenever the cache holds this serial, so the pages opened from
     * here get that row.
     */
    private DeviceEntity device;
    private TextView nameText;
    private TextView snText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_cloud_edit_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_device_edit_title);
        view.findViewById(R.id.cloud_device_edit_name_layout).setOnClickListener(this);
        view.findViewById(R.id.cloud_device_edit_pwd_layout).setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.cloud_device_edit_name);
        snText = (TextView) view.findViewById(R.id.cloud_device_edit_sn);
    }

    @Override
    protected void initData() {
        // Requires the device argument; the serial shown comes from the argument row, and the
        // cache is looked up by that serial.
        device = (DeviceEntity) getArguments().getSerializable("device");
        snText.setText(device.getSN());
        showDevice();
    }

    /** The cached row of the device when there is one: it carries what was saved last. */
    private void showDevice() {
        // The cache is per account, opened with the user name from the account service.
        DeviceEntity cached = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).getDeviceBySN(device.getSN());
        if (cached != null) {
            device = cached;
        }
        nameText.setText(device.getDeviceName());
    }

    private void open(String flag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        // The flag tells the receiver of the page action which page to open for this row.
        bundle.putString("device_manager_3page_flag_key", flag);
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                getFragmentManager().popBackStack();
                break;
            case R.id.cloud_device_edit_name_layout:
                open("device_manager_cloud_device_name_fragment_flag");
                break;
            case R.id.cloud_device_edit_pwd_layout:
                open("device_manager_cloud_device_modify_pwd_fragment_flag");
                break;
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // The nameText check ignores events that arrive before initView has run.
        if (event instanceof ActionEvent && "modify_cloud_device_info_action".equals(event.getAction()) && nameText != null) {
            showDevice();
        }
    }
}
