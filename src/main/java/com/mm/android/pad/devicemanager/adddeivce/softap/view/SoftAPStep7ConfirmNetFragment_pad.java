/*
 * Last step of the soft-AP flow: the user confirms the device is on the network, and the code then
 * logs in to it and hands it to the add-device detail screen. connectDevice builds a temporary
 * DeviceInfo on a worker thread from the 'module' argument and logs in through DeviceLoginManager.
 * For a live session it also reads the device type to set isDbDevice. Back on the UI thread, the
 * temporary record is removed from DeviceManager. Then either an error dialog is shown, or the
 * arguments bundle is filled and posted as a device_manager_3page_action event and the activity
 * finishes. The re-add choice unwinds to the step 2 back-stack entry.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.utility.DeviceTypeUtils;

import java.util.UUID;

/**
 * 确认网络界面
 */
public class SoftAPStep7ConfirmNetFragment_pad extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Arguments carried from earlier steps with module, deviceSN, userName and password;
     * connectDevice extends this bundle in place before posting it.
     */
    private Bundle args;

    /**
     * Id of the temporary login record, used to remove it from DeviceManager when the attempt
     * ends; it is 999 for the door and alarm modules.
     */
    private int loadingDialogId;

    private ImageView loadingImage;

    /**
     * Written on the worker thread and read on the UI thread; once set to true, it is not reset
     * for the life of the fragment.
     */
    private boolean isDbDevice = false;

    public static Fragment newInstance() {
        return new SoftAPStep7ConfirmNetFragment_pad();
    }

    @Override
    protected void initData() {
        // Relies on args and loadingImage, both assigned in initView, being set before this runs.
        // For any other module the layout's own background is kept.
        if ("door".equals(args.getString("module"))) {
            loadingImage.setBackgroundResource(R.drawable.hd_devicemanager_adddevice_vto_loading_bg3);
        } else if ("alarm".equals(args.getString("module"))) {
            loadingImage.setBackgroundResource(R.drawable.hd_devicemanager_adddevice_alarmbox_loading_bg3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.device_soft_ap_step7_confirm_net_pad, container, false);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {
        args = getArguments();
        Bundle bundle = new Bundle();
        String addDeviceTitle = getString(R.string.add_devices_wifi);
        bundle.putString("add_device_title_intent", addDeviceTitle);
        ActionEvent actionEvent = new ActionEvent("device_manager_softap_step7_fragment_flag", bundle);
        actionEvent.post();
        View yesView = contentView.findViewById(R.id.deivce_soft_ap_step7_confirm_net_yes);
        View readdView = contentView.findViewById(R.id.deivce_soft_ap_step7_confirm_net_readd);

        yesView.setOnClickListener(this);
        readdView.setOnClickListener(this);

        loadingImage = (ImageView) contentView.findViewById(R.id.soft_ap_loading_image);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtility.isRapidTap()) {
            int id = v.getId();
            switch (id) {
                case R.id.deivce_soft_ap_step7_confirm_net_yes:
                    connectDevice();
                    break;
                case R.id.deivce_soft_ap_step7_confirm_net_readd:
                    // Flags 0 pop back to the 'add_device_softap_step2_flag' entry and keep it, so
                    // the user starts again from step 2.
                    getFragmentManager().popBackStack("add_device_softap_step2_flag", 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The device serial from 'deviceSN' goes into the IP field with port 37777, while the record's
     * own serial number is a fresh random UUID, so each call gives a distinct serial. The record
     * type and strategy 2 (versus 1) are the only differences from createDoorLoginInfo.
     */
    public DeviceInfo createAlarmLoginInfo() {
        AlarmBoxSource deviceInfo = new AlarmBoxSource();
        deviceInfo.setSerialNumber(UUID.randomUUID().toString().trim());
        deviceInfo.setStrategy(2);
        deviceInfo.setDeviceName("Default");
        deviceInfo.setPort("37777");
        deviceInfo.setIp(args.getString("deviceSN"));
        deviceInfo.setChannelNo(0);
        deviceInfo.setUsername(args.getString("userName"));
        deviceInfo.setPassword(args.getString("password"));
        deviceInfo.setDeviceId(999);
        return deviceInfo;
    }


    public DeviceInfo createDoorLoginInfo() {
        DeviceInfo deviceInfo = new CameraDevice();
        deviceInfo.setStrategy(1);
        deviceInfo.setSerialNumber(UUID.randomUUID().toString().trim());
        deviceInfo.setChannelNo(0);
        deviceInfo.setDeviceName("Default");
        deviceInfo.setPort("37777");
        deviceInfo.setIp(args.getString("deviceSN"));
        deviceInfo.setUsername(args.getString("userName"));
        deviceInfo.setPassword(args.getString("password"));
        deviceInfo.setDeviceId(999);
        return deviceInfo;
    }

    /**
     * Blank record for unknown modules. The login still runs with it; afterwards the UI shows the
     * error dialog on a 0 handle, and otherwise does nothing beyond hiding the progress dialog.
     */
    public DeviceInfo createDefaultLoginInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        return deviceInfo;
    }

    private void connectDevice() {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // The login and device query block, so they run on a new Thread; all UI work goes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo;
                if ("door".equals(args.getString("module"))) {
                    deviceInfo = createDoorLoginInfo();
                } else if ("alarm".equals(args.getString("module"))) {
                    deviceInfo = createAlarmLoginInfo();
                } else {
                    deviceInfo = createDefaultLoginInfo();
                }
                // The fixed id 999 for door and alarm is read back later to drop the temporary
                // entry from DeviceManager.
                loadingDialogId = deviceInfo.getDeviceId();

                final LoginHandle loginHandle = DeviceLoginManager.getInstance().login(deviceInfo);
                // A handle of 0 is treated as a failed login, so only a live session is queried.
                // Query code 15 fills verInfo, and its szDevType bytes become the type string; a
                // string containing "DB" or "DS" anywhere marks the device as DB.
                if(loginHandle.handle != 0) {
                    StringBuffer deviceType = new StringBuffer();
                    SDKDEV_VERSION_INFO verInfo = new SDKDEV_VERSION_INFO();
                    if (INetSDK.QueryDevState(loginHandle.handle, 15,
                            verInfo, 5000)) {
                        deviceType.append(DeviceTypeUtils.bytesToString(verInfo.szDevType));
                        String strDeviceType = String.valueOf(deviceType);
                        if (strDeviceType.contains("DB") || strDeviceType.contains("DS")) {
                            isDbDevice = true;
                        }
                    }
                }
                final FragmentActivity activity = getActivity();
                // With the fragment detached there is no UI to update, so the temporary record is
                // removed here and the thread ends.
                if (activity == null) {
                    DeviceManager.getInstance().removeDevice(loadingDialogId);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // The temporary record is removed whatever the login result.
                        DeviceManager.getInstance().removeDevice(loadingDialogId);

                        if (loginHandle.handle == 0) {
                            if (getActivity() != null) {
                                new CommonAlertDialog.Builder(getActivity())
                                        .setMessage(R.string.device_soft_ap_step7_confirm_error_tips2)
                                        .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // Door: puts isDB, type "add", deviceType 0, the serial as 'p2p' and
                            // the password as 'pwd' into the bundle, plus a flag key naming the
                            // door detail popup. It then posts the bundle and closes the activity.
                            if ("door".equals(args.getString("module"))) {
                                args.putBoolean("isDB", isDbDevice);
                                args.putString("type", "add");
                                args.putInt("deviceType", 0);
                                args.putString("p2p", args.getString("deviceSN"));
                                args.putString("pwd", args.getString("password"));
                                args.putString("device_manager_3page_flag_key", "device_manager_cctvmainactivity_door_detail_popup_fragment_flag");
                                new ActionEvent("device_manager_3page_action", args).post();
                                getActivity().finish();
                            } else if ("alarm".equals(args.getString("module"))) {
                                // Alarm: 'type' is stored as an int 0 here but as the String "add"
                                // on the door path, so receivers read it with a different getter
                                // per module.
                                args.putInt("action", 1);
                                args.putInt("type", 0);
                                args.putString("p2p", args.getString("deviceSN"));
                                args.putString("pwd", args.getString("password"));
                                args.putString("device_manager_3page_flag_key", "device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag");

                                new ActionEvent("device_manager_3page_action", args).post();
                                getActivity().finish();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
