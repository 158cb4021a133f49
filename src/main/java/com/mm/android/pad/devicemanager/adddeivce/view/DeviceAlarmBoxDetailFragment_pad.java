/*
 * Drives a tablet screen for adding or editing an alarm-box device: it fills a name, serial, user
 * name and password form, checks it, stores the record, logs in to the device and then opens the
 * alarm-box page. onCreate reads pageLevel and builds the push tag. initView binds the widgets and
 * reads the "type", "action" and "id" arguments, which decide the title, the buttons shown and the
 * prefilled values. The preview button runs validateInput and then submitDevice on a worker
 * thread. The next button builds a fresh record and hands it to loginDevice. The check box turns
 * push subscription on or off through enablePush and disablePush. The methods share deviceId,
 * where -1 means no record is stored yet, and deviceName and serialNumber, which exempt the
 * record's own values from the duplicate checks.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.entity.DeviceParams;
import com.mm.android.mobilecommon.eventbus.event.DeviceChangedEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.config.NtpGetRequest;
import com.mm.config.NtpQueryRequest;
import com.mm.config.NtpResponse;
import com.mm.config.NtpSetRequest;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.data.AlarmOutConfigManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * Also handles clicks for the back arrow, scan icon, push check box and the preview and next
 * buttons through one onClick switch keyed on view id.
 */
public class DeviceAlarmBoxDetailFragment_pad extends BaseMvpFragment implements View.OnClickListener {

    ImageView titleLeftImage;
    ImageView titleRightImage;
    TextView titleText;

    /**
     * Label of the preview button. initByAction changes it to the save-and-login text when editing
     * outside the box fragment.
     */
    TextView startPreviewText;
    ImageView scanButton;
    /**
     * Used as a toggle: its selected state stands for the push switch, and onClick flips it,
     * either locally or only after a subscription call succeeds.
     */
    ImageView checkBox;
    ClearPasswordEditText nameEdit;
    ClearPasswordEditText serialEdit;
    ClearPasswordEditText userNameEdit;
    ClearPasswordEditText passwordEdit;
    RelativeLayout previewButton;
    RelativeLayout nextButton;
    RelativeLayout serialRow;

    /**
     * Gates the next-button path. It returns true only when the Wi-Fi network state is CONNECTED;
     * otherwise it shows the no-Wi-Fi toast and returns false, so the caller stops without
     * building a device.
     */
    private boolean isWifiConnected() {
        if (((ConnectivityManager) getActivity().getSystemService
                (Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState
                ()
                ==
                NetworkInfo.State.CONNECTED)
            return true;
        showToast(R.string.smartconfig_msg_no_wifi, 0);
        return false;
    }

    /**
     * Set once in onCreate from the package name, with dots replaced by underscores and
     * "_alarmbox" appended. For example, a package "a.b.c" gives "a_b_c_alarmbox". The same tag is
     * sent by both enablePush and disablePush.
     */
    private String pushTag;

    /**
     * Subscribes the device for push and keeps its alarmEnabled flag in line with the outcome.
     * With no registration id it shows a toast and returns false without touching the record. A
     * failed subscribe stores alarmEnabled false; a successful one stores true. Each outcome is
     * written back through DeviceManager.updateDevice, so the flag survives and initByAction can
     * later read it back into the check box.
     */
    public boolean enablePush(AlarmBoxSource deviceInfo, long handle) {
        String regID = PushManager.getInstance().getRegisterId(getActivity());
        if (null == regID) {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showToast(R.string.push_subscribe_failed,
                    0);
            return false;
        }

        LogHelper.i("push", "start push", null);
        // The tag map from AlarmBoxManager.getPushTags is the subscription content. disablePush
        // sends an empty map in its place.
        HashMap<String, ArrayList<Integer>> hashMapTag = AlarmBoxManager.getPushTags();
        if (!PushManager.getInstance().subscribe(handle, regID, pushTag, 500654080L,
                hashMapTag, deviceInfo.getUuid(), deviceInfo.getDeviceName(), 2)) {
            // 设置推送状态为不推送
            deviceInfo.setAlarmEnabled(false);
            DeviceManager.getInstance().updateDevice(deviceInfo);
            showToast(R.string.push_push_failed, 0);
            return false;
        }
        // 保存推送状态到数据库中
        deviceInfo.setAlarmEnabled(true);
        DeviceManager.getInstance().updateDevice(deviceInfo);
        return true;
    }

    /**
     * Unsubscribes by sending the same tag with an empty tag map and a different numeric argument
     * through the same subscribe call. A missing registration id ends early with a toast and no
     * change. On failure the record keeps its current alarmEnabled value; only a successful call
     * stores false.
     */
    public boolean disablePush(AlarmBoxSource deviceInfo, long handle) {
        String regID = PushManager.getInstance().getRegisterId(getActivity());
        if (null == regID) {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showToast(R.string.push_subscribe_failed,
                    0);
            return false;
        }

        HashMap<String, ArrayList<Integer>> hashMapTag = new HashMap<String, ArrayList<Integer>>();

        boolean result = PushManager.getInstance().subscribe(handle, regID, pushTag, 1000L,
                hashMapTag, deviceInfo.getUuid(), deviceInfo.getDeviceName(),
                2);
        // Called before the result is checked, so the LoginManager entry keyed by the device id as
        // a string is released on both success and failure.
        LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
        if (!result) {
            showToast(R.string.push_cancel_push_failed, 0);
            return false;
        }
        deviceInfo.setAlarmEnabled(false);
        DeviceManager.getInstance().updateDevice(deviceInfo);
        return true;
    }

    /**
     * Read from the "type" argument in initTitle, with -1 when absent. It picks the title and
     * button layout, and getSerialByType uses it to decide whether the serial field is read.
     */
    int deviceType;
    /**
     * From the "action" argument, 0 when absent. With 0 the form edits a stored device, and the
     * check box and submit paths act on that record.
     */
    int action;
    /**
     * Id of the stored record being edited, from the "id" argument, -1 when absent.
     * saveDevice(true), getDevice and the check-box handler load by this id.
     */
    int sourceId;
    AlarmBoxSource deviceInfo;

    /**
     * The name and serial the current record already owns. validateInput skips its duplicate
     * checks when the typed value equals these. initByAction sets them from arguments when
     * editing, and saveDevice sets them after creating a record.
     */
    String deviceName;
    String serialNumber;
    /**
     * Starts equal to sourceId, so an add starts at -1. submitDevice sets it through saveDevice on
     * a new add and resets it to -1 when that first login fails. handleBack treats -1 as "nothing
     * stored yet".
     */
    int deviceId;
    /**
     * Returns the title and also lays out the buttons as a side effect, so it must run after
     * initView has looked up previewButton, nextButton, serialRow and titleRightImage. Type 5
     * shows only the next button, hides the serial row and prefills the serial from "devSN". Type
     * 0 shows only the preview button. Any other type returns an empty title and leaves the layout
     * as inflated.
     */
    private String getTitleForType(int type) {
        String title = "";
        switch (type) {
            case 5:
                title = getString(R.string.dev_type_smart_cinfig);
                previewButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                titleRightImage.setVisibility(View.INVISIBLE);
                serialRow.setVisibility(View.GONE);
                // The row is hidden, but the field is still filled because validateInput and
                // buildNewDevice read the serial from serialEdit.
                String SN = getArguments().getString("devSN");
                serialEdit.setText(SN);

                break;
            case 0:
                title = getString(R.string.dev_add_device);
                previewButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;
        }
        return title;
    }

    /**
     * Reads the device's NTP settings and writes them back with NTP enabled and the local
     * time-zone index. The query fills the same CFG_NTP_INFO object that is later sent in the set
     * request, so every other field keeps the value the device reported. A failed query skips the
     * write. Either failure is only logged with INetSDK.GetLastError, and the caller carries on.
     */
    private void syncDeviceTime(LoginHandle handle) {
        CFG_NTP_INFO ntpInfo = new CFG_NTP_INFO();
        NtpQueryRequest req = new NtpQueryRequest();
        // Index -1 and protocol "NTP" are used for both the query and the set request, so both
        // address the same configuration entry.
        req.index = -1;
        req.protocol = "NTP";
        NtpGetRequest nt = new NtpGetRequest();
        nt.info = ntpInfo;
        if (ConfigService.getInstance().queryNtpInfo(handle.handle, req, nt)) {
            ntpInfo.bEnable = true;
            ntpInfo.emTimeZoneType = getTimeZoneIndex();
            NtpSetRequest setReq = new NtpSetRequest();
            setReq.index = -1;
            setReq.protocol = "NTP";
            setReq.info = ntpInfo;
            NtpResponse response = new NtpResponse();
            if (ConfigService.getInstance().setNtpInfo(handle.handle, setReq, response)) {
                LogHelper.i("info", "ntp ok", null);
            } else {
                LogHelper.i("info", "error2:" + INetSDK.GetLastError(), null);
            }
        } else {
            LogHelper.i("info", "error1:" + INetSDK.GetLastError(), null);
        }
    }

    /**
     * Used by the next-button path after the record has been added. On a worker thread it logs in.
     * A zero handle marks failure: the record is removed and the error is shown on the UI thread.
     * On success the alarm items built from the login are saved, if any, and navigateToAlarmBox
     * opens the box and closes the progress dialog.
     */
    private void loginDevice(final AlarmBoxSource deviceInfo) {
        if (null == deviceInfo)
            return;
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            @Override
            public void run() {
                final LoginHandle loginResult = DeviceLoginManager.getInstance().login(deviceInfo);
                if (loginResult.handle == 0) {    // 登录信息错误
                    // 删除出问题的设备
                    DeviceManager.getInstance().removeDevice(deviceInfo.getDeviceId());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The codes are grouped as the inline comments label them. Each group
                            // shows its own dialog, and any other code falls to the generic toast.
                            switch (loginResult.errorCode) {
                                // 密码错误
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                case 201:
                                case 202:
                                case 217:
                                    // A remaining-attempt count from 1 to 5 uses the count
                                    // template, which is given the count twice. For example,
                                    // leftLogTimes 3 fills both arguments with 3. A count of 0 or
                                    // above 5 falls back to the generic message from
                                    // ErrorMessages.
                                    if (loginResult.leftLogTimes > 0 && loginResult.leftLogTimes <=
                                            5) {
                                        String error = String.format(
                                                getResources().getString(R.string
                                                        .device_add_login_error_count),
                                                loginResult.leftLogTimes, loginResult.leftLogTimes);
                                        new CommonAlertDialog.Builder(getActivity())
                                                .setMessage(error)
                                                .setPositiveButton(R.string.device_add_kown_tag, new CommonAlertDialog.DialogClickListener() {
                                                    @Override
                                                    public void onClick(CommonAlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new CommonAlertDialog.Builder(getActivity())
                                                .setMessage(ErrorMessages.getErrorMessage(loginResult.errorCode,
                                                        getActivity()))
                                                .setPositiveButton(R.string.device_add_kown_tag, new CommonAlertDialog.DialogClickListener() {
                                                    @Override
                                                    public void onClick(CommonAlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                    break;
                                // 用户已锁定
                                case -2147483544:
                                case 205:
                                    new CommonAlertDialog.Builder(getActivity())
                                            .setMessage(R.string.device_add_lock_tag)
                                            .setPositiveButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                                                @Override
                                                public void onClick(CommonAlertDialog dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                default:
                                    showToast(ErrorMessages.getErrorMessage(loginResult.errorCode, getActivity()), 0);
                                    break;
                            }
                        }
                    });
                    dismissProgressDialog();
                } else {
                    ArrayList<AlarmItem> querys = AlarmBoxManager.buildAlarmItems
                            (getActivity(), loginResult, deviceInfo);
                    if (null != querys && querys.size() > 0) {
                        AlarmDataManager.getInstance().saveAlarms(querys);
                    }
                    navigateToAlarmBox(deviceInfo.getDeviceId());
                }
            }
        }.start();
    }

    /**
     * Writes the form into a record and stores it. With edit it loads the record for sourceId and
     * updates it. Otherwise it builds a new one with a random UUID as serial number and either
     * updates a record that already matches by ip, port and strategy, or adds a new one. The
     * serial field is stored as the ip, upper-cased: "abc123" becomes "ABC123". The port is fixed
     * at 37777, the strategy at 2, and channelNo holds deviceType.
     */
    private DeviceInfo saveDevice(boolean edit) {
        AlarmBoxSource device = edit ? (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(sourceId) : new AlarmBoxSource();
        if (!edit) {
            device.setSerialNumber(UUID.randomUUID().toString().trim());
        }
        device.setPort("37777");
        device.setStrategy(2);
        device.setDeviceName(nameEdit.getText().toString().trim());
        device.setIp(serialEdit.getText().toString().trim().toUpperCase(Locale.US));
        device.setChannelNo(deviceType);
        device.setUsername(userNameEdit.getText().toString().trim());
        device.setPassword(passwordEdit.getText().toString().trim());

        if (edit) {
            DeviceManager.getInstance().updateDevice(device);
        } else if (DeviceManager.getInstance().isDeviceExists(device.getIp(), device.getPort(), device
                .getStrategy())) {
            // When a match exists, the new object takes over the existing record's id so
            // updateDevice writes onto that record instead of adding a second one.
            DeviceInfo existing = DeviceManager.getInstance().getDeviceByIp(device.getIp());
            if (null != existing) {
                device.setDeviceId(existing.getDeviceId());
                DeviceManager.getInstance().updateDevice(device);
            }
        } else {
            DeviceManager.getInstance().addDevice(device);
            // A fresh id comes from ChannelIdManager under the "devices" key. It is stored on both
            // the record and the deviceId field, which submitDevice then uses to reload the
            // record.
            deviceId = ChannelIdManager.getInstance().allocateId("devices");
            device.setDeviceId(deviceId);
        }
        // Only a new record sets these, so the next validateInput accepts this record's own name
        // and serial as unchanged.
        if (!edit) {
            deviceName = device.getDeviceName();
            serialNumber = device.getIp();
        }
        return device;
    }

    /**
     * Sets up the header from the arguments. The back arrow is visible only when "from" equals
     * "deviceFunction". deviceType is read here, so anything that calls getSerialByType has to run
     * after initTitle. A "name" argument is shown as the title and skips getTitleForType, which
     * leaves the button layout as inflated.
     */
    private void initTitle(View rootView) {
        titleLeftImage = ((ImageView) rootView.findViewById(R.id.title_left_image));
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(this);
        if ("deviceFunction".equals(getArguments().getString("from"))) {
            titleLeftImage.setVisibility(View.VISIBLE);
        } else {
            titleLeftImage.setVisibility(View.GONE);
        }
        titleRightImage = ((ImageView) rootView.findViewById(R.id.title_right_image));
        titleRightImage.setVisibility(View.INVISIBLE);
        titleText = ((TextView) rootView.findViewById(R.id.title_center));
        String title = getArguments().getString("name");
        deviceType = getArguments().getInt("type", -1);
        if (null == title)
            titleText.setText(getTitleForType(deviceType));
        else
            titleText.setText(title);
    }

    /**
     * Maps the default zone's raw offset, taken in seconds, to the index written into the NTP
     * config. The raw offset ignores daylight saving. For example, UTC+8 is 28800000 ms, so 28800
     * seconds, which gives 13, and UTC-5 gives -18000, which gives 25. Zero gives 0, positive
     * offsets give 1 to 19, and negative ones give 20 to 32. Any offset not listed, such as
     * -34200, leaves -1.
     */
    private int getTimeZoneIndex() {
        int nTimeZone = -1;
        TimeZone tz = TimeZone.getDefault();
        int offSet = tz.getRawOffset() / 1000;
        switch (offSet) {
            case -43200:
                nTimeZone = 32;
                break;
            case -39600:
                nTimeZone = 31;
                break;
            case -36000:
                nTimeZone = 30;
                break;
            case -32400:
                nTimeZone = 29;
                break;
            case -28800:
                nTimeZone = 28;
                break;
            case -25200:
                nTimeZone = 27;
                break;
            case -21600:
                nTimeZone = 26;
                break;
            case -18000:
                nTimeZone = 25;
                break;
            case -14400:
                nTimeZone = 24;
                break;
            case -12600:
                nTimeZone = 23;
                break;
            case -10800:
                nTimeZone = 22;
                break;
            case -7200:
                nTimeZone = 21;
                break;
            case -3600:
                nTimeZone = 20;
                break;
            case 0:
                nTimeZone = 0;
                break;
            case 3600:
                nTimeZone = 1;
                break;
            case 7200:
                nTimeZone = 2;
                break;
            case 10800:
                nTimeZone = 3;
                break;

            case 12600:
                nTimeZone = 4;
                break;
            case 14400:
                nTimeZone = 5;
                break;
            case 16200:
                nTimeZone = 6;
                break;
            case 18000:
                nTimeZone = 7;
                break;

            case 19800:
                nTimeZone = 8;
                break;
            case 20700:
                nTimeZone = 9;
                break;
            case 21600:
                nTimeZone = 10;
                break;

            case 23400:
                nTimeZone = 11;
                break;
            case 25200:
                nTimeZone = 12;
                break;
            case 28800:
                nTimeZone = 13;
                break;
            case 32400:
                nTimeZone = 14;
                break;

            case 34200:
                nTimeZone = 15;
                break;
            case 36000:
                nTimeZone = 16;
                break;
            case 39600:
                nTimeZone = 17;
                break;

            case 43200:
                nTimeZone = 18;
                break;
            case 46800:
                nTimeZone = 19;
                break;
        }
        return nTimeZone;
    }

    /**
     * Returns the serial field trimmed and upper-cased in US locale for types 0, 4 and 5. Every
     * other type returns null. buildNewDevice, submitDevice, validateInput and the next-button
     * handler all read the serial through this method.
     */
    private String getSerialByType(int type) {
        String sn = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                sn = serialEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            default:
                break;
        }
        return sn;
    }

    /**
     * Checks the form in a fixed order. The first failing check shows its toast, usually moves
     * focus to the offending field, and returns false, so only one message appears per press. Both
     * the preview and next buttons call it before anything is stored or logged in.
     */
    private boolean validateInput() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null, 0);
            nameEdit.requestFocus();
            return false;
        }

        if (!CommonUtility.isNameValid(nameEdit.getText().toString().trim())) {
            showToast(R.string.common_name_invalid, 0);
            nameEdit.requestFocus();
            return false;
        }
        // The limit counts characters after trimming. An 81-character name fails; an 80-character
        // one passes.
        if (nameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long, 0);
            nameEdit.requestFocus();
            return false;
        }

        // The duplicate-name lookup is skipped when the name equals deviceName, so editing a
        // device without renaming it is not rejected as a clash with itself.
        if (!nameEdit.getText().toString().trim().equals(deviceName) && DeviceManager
                .getInstance().isNameExists(nameEdit.getText().toString().trim(), 2)) {
            showToast(R.string.dev_msg_dev_exsit, 0);
            nameEdit.requestFocus();
            return false;
        }
        if ((getSerialByType(deviceType).length() == 0)) {
            showToast(R.string.dev_msg_sn_null, 0);
            serialEdit.requestFocus();
            return false;
        }
        // A serial counts as taken if it is stored with port "0" or "37777", the two port values
        // the add paths use. The check is skipped when it equals serialNumber, so the record's own
        // serial passes.
        if (!(getSerialByType(deviceType).equals(serialNumber)) && (DeviceManager
                .getInstance().isDeviceExists(getSerialByType(deviceType), "0", 2)
                || DeviceManager.getInstance().isDeviceExists(getSerialByType(deviceType), "37777", (2)))) {
            // In the smart-config type the serial row is hidden, so this branch only toasts and
            // does not request focus on the serial field.
            if (deviceType == 5) {
                showToast(getString(R.string.dev_msg_dev_exsit), 0);
                return false;
            }
            showToast(R.string.dev_msg_dev_exsit, 0);
            serialEdit.requestFocus();
            return false;
        }

        if ((userNameEdit.getText().toString().trim().length() == 0)) {
            showToast(R.string.dev_msg_username_null, 0);
            userNameEdit.requestFocus();
            return false;
        }
        if (!CommonUtility.isNameValid(userNameEdit.getText().toString().trim())) {
            showToast(R.string.dev_msg_username_invalid, 0);
            userNameEdit.requestFocus();
            return false;
        }

        // checkPasswordLength measures UTF-8 bytes rather than characters.
        if (!checkPasswordLength()) {
            showToast(R.string.dev_msg_password_invalid, 0);
            passwordEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds an unsaved record for the next-button path. It matches what saveDevice(false) fills
     * except that channelNo is 0 and the serial comes from getSerialByType. The caller decides
     * whether to add it.
     */
    private AlarmBoxSource buildNewDevice() {
        AlarmBoxSource deviceInfo = new AlarmBoxSource();
        deviceInfo.setSerialNumber(UUID.randomUUID().toString().trim());
        deviceInfo.setStrategy(2);
        deviceInfo.setDeviceName(nameEdit.getText().toString().trim());
        deviceInfo.setIp(getSerialByType(deviceType));
        deviceInfo.setChannelNo(0);
        deviceInfo.setUsername(userNameEdit.getText().toString().trim());
        deviceInfo.setPassword(passwordEdit.getText().toString().trim());
        deviceInfo.setPort("37777");
        return deviceInfo;
    }

    /**
     * Dismisses the progress dialog, then asks DeviceMainNavigator for the alarm-box page with the
     * id under "box_id". When the page sits at level 4, it first posts the close-page action and
     * finishes the host activity if it is an AddDeviceActivity_pad.
     */
    private void navigateToAlarmBox(int id) {
        dismissProgressDialog();
        Bundle args = new Bundle();
        args.putInt("box_id", id);
        if (pageLevel == 4) {
            new ActionEvent("close_4level_page_action").post();
            if (getActivity() instanceof AddDeviceActivity_pad){
                getActivity().finish();
            }
        }
        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.alarmbox, args);

    }

    /**
     * Guards against leaving a filled-in add form that was never submitted. It warns once when
     * nothing is stored yet (deviceId -1) and the name, serial and user-name fields are all
     * non-empty; any further press pops the back stack. The lengths here are not trimmed, so a
     * field holding only spaces counts as filled.
     */
    private void handleBack() {
        // 新设备已填写但未预览时，先提示一次
        if (deviceId == -1 && (nameEdit.getText().toString().length()
                > 0 && serialEdit.getText().toString().length()
                >
                0 && userNameEdit.getText().toString().length() > 0) && !warningShown) {
            warningShown = true;
            showToast(R.string.dev_msg_no_preview, 0);
        } else {
            getFragmentManager().popBackStack();
        }
    }
    /**
     * One-shot flag for handleBack's warning. It is never reset, so the warning shows at most once
     * per fragment instance.
     */
    private boolean warningShown = false;
    /**
     * Saves and logs in from the preview button, on a worker thread. The current deviceId is first
     * passed to DeviceLoginManager.deleteDevice. A new add (deviceId -1) is stored through
     * saveDevice(false) and reloaded. An existing record is reloaded and changed only in memory.
     * The login result then picks one of three ends: an error dialog, saving the edit and going
     * back, or loading alarms and opening the box.
     */
    private void submitDevice() {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            @Override
            public void run() {
                DeviceLoginManager.getInstance().deleteDevice(deviceId);
                AlarmBoxSource device;
                boolean isNewDevice = false;
                if (deviceId == -1) {
                    saveDevice(false);
                    isNewDevice = true;
                    // Reloads by deviceId, which saveDevice has just set when it added a new
                    // record, so the login below uses the stored record.
                    device = (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(deviceId);
                } else {
                    device = (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(deviceId);
                    // These changes stay in memory until the edit branch calls updateDevice, so a
                    // failed login leaves the stored record as it was.
                    device.setDeviceName(nameEdit.getText().toString().trim());
                    device.setIp(getSerialByType(deviceType));
                    device.setUsername(userNameEdit.getText().toString().trim());
                    device.setPassword(passwordEdit.getText().toString().trim());
                    device.setChannelNo(deviceType);
                }
                final AlarmBoxSource deviceTemp = device;
                final LoginHandle loginResult = DeviceLoginManager.getInstance().login(device);
                if (loginResult.handle == 0) {    // 登录信息错误
                    // Only a record created by this attempt is removed. Resetting deviceId to -1
                    // makes the next press create it again and lets handleBack treat the form as
                    // unsaved.
                    if (isNewDevice) {
                        DeviceManager.getInstance().removeDevice(deviceId);
                        deviceId = -1;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (loginResult.errorCode) {
                                // 密码错误
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                case 201:
                                case 202:
                                case 217:
                                    if (loginResult.leftLogTimes > 0 && loginResult.leftLogTimes <=
                                            5) {
                                        String error = String.format(
                                                getResources().getString(R.string
                                                        .device_add_login_error_count),
                                                loginResult.leftLogTimes, loginResult.leftLogTimes);
                                        new CommonAlertDialog.Builder(getActivity())
                                                .setMessage(error)
                                                .setPositiveButton(R.string.device_add_kown_tag, new CommonAlertDialog.DialogClickListener() {
                                                    @Override
                                                    public void onClick(CommonAlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new CommonAlertDialog.Builder(getActivity())
                                                .setMessage(ErrorMessages.getErrorMessage(loginResult.errorCode,
                                                        getActivity()))
                                                .setPositiveButton(R.string.device_add_kown_tag, new CommonAlertDialog.DialogClickListener() {
                                                    @Override
                                                    public void onClick(CommonAlertDialog dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                    break;
                                // 用户已锁定
                                case -2147483544:
                                case 205:
                                    new CommonAlertDialog.Builder(getActivity())
                                            .setMessage(R.string.device_add_lock_tag)
                                            .setPositiveButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                                                @Override
                                                public void onClick(CommonAlertDialog dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                    break;
                                default:
                                    showToast(ErrorMessages.getErrorMessage(loginResult.errorCode, getActivity()), 0);
                                    break;
                            }
                        }
                    });
                    dismissProgressDialog();
                } else if (action == 0 && !getArguments().getBoolean("isBoxFragment")) {
                    DeviceManager.getInstance().updateDevice(deviceTemp);
                    // 更新设备管理的设备信息
                    new ActionEvent("modify_local_device_info_action").post();
                    String token = AppSession.getAccountService().getToken();
                    // Cloud sync runs only when the OEM module requires it and an account token is
                    // present. Otherwise the local update alone is kept before going back.
                    if (OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(token)) {
                        DeviceParams params = new DeviceParams(AppSession.getAccountService().getUsername(3),
                                deviceTemp.getDeviceType(), deviceTemp.getStrategy(), deviceTemp.getIp(),
                                deviceTemp.getPort(), deviceTemp.getUsername(), deviceTemp.getPassword(),
                                deviceTemp.getDeviceName(), deviceTemp.getExtra(), deviceTemp.getLocation(),
                                deviceTemp.getDescription(), 0, "", "");
                        try {
                            // 15 * 1000 is passed as the timeout, so 15000. A false result shows
                            // the save-failed toast and returns without popping. A
                            // CloudStatusException is only printed, and the flow still pops the
                            // back stack.
                            boolean hasModified = AppSession.getDeviceService().modifyDevice(params, 15 * 1000);
                            LogHelper.d("blue", " modify result = " + hasModified, null);
                            if (!hasModified){
                                dismissProgressDialog();
                                showToast(R.string.emap_save_failed,0);
                                return;
                            }
                        } catch (CloudStatusException e) {
                            e.printStackTrace();
                        }
                    }
                    dismissProgressDialog();
                    getFragmentManager().popBackStack();
                } else {
                    ArrayList<AlarmItem> querys = AlarmBoxManager.buildAlarmItems
                            (getActivity(), loginResult, deviceTemp);
                    if (null != querys && querys.size() > 0) {
                        AlarmDataManager.getInstance().saveAlarms(querys);
                    }
                    // Runs after the alarm items are stored and before navigation, using the same
                    // login handle.
                    syncDeviceTime(loginResult);
                    AlarmBoxManager.refreshAlarmBoxes(getActivity());
                    EventBus.getDefault().post(new DeviceChangedEvent(""));
                    dismissProgressDialog();
                    navigateToAlarmBox(deviceId);
                }
            }
        }.start();
    }

    /**
     * Allows at most 32 bytes of UTF-8 for the trimmed password. Thirty-two ASCII characters pass,
     * while 11 characters of three bytes each make 33 bytes and fail. If the encoding is
     * unsupported, the result stays false, so the password is rejected.
     */
    private boolean checkPasswordLength() {
        int maxLength = 32;
        boolean result = false;
        try {
            byte[] bs = passwordEdit.getText().toString().trim().getBytes("utf-8");

            result = bs.length <= maxLength ? true : false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 0: 编辑已有设备，1: 按传入的参数预填新设备
    private void initByAction(int action) {
        // In edit mode the fields come from the stored record, but deviceName and serialNumber
        // come from the "name" and "sn" arguments, and validateInput compares against these. The
        // add mode defaults the user name to "admin", selects the check box and prefills the
        // serial and password from "p2p" and "pwd" when given. Any other action value leaves the
        // form empty.
        switch (action) {
            case 0:
                deviceInfo = getDevice(sourceId);
                nameEdit.setText(deviceInfo.getDeviceName());
                serialEdit.setText(deviceInfo.getIp());
                userNameEdit.setText(deviceInfo.getUsername());
                passwordEdit.setText(deviceInfo.getPassword());
                deviceName = getArguments().getString("name");
                serialNumber = getArguments().getString("sn");
                // Shows the stored alarmEnabled flag, which enablePush and disablePush keep up to
                // date.
                checkBox.setSelected(deviceInfo.isAlarmEnabled());
                // Inside the box fragment the back arrow is hidden. Elsewhere the preview button
                // is relabelled to save and log in.
                if (getArguments().getBoolean("isBoxFragment")) {
                    titleLeftImage.setVisibility(View.GONE);
                } else {
                    startPreviewText.setText(R.string.device_function_edit_save_and_login);
                }
                break;
            case 1:
                userNameEdit.setText("admin");
                checkBox.setSelected(true);
                if (null != getArguments().getString("p2p")) {
                    serialEdit.setText(getArguments().getString("p2p"));
                }
                if (null != getArguments().getString("pwd")) {
                    passwordEdit.setText(getArguments().getString("pwd"));
                }
                break;
        }
    }

    /**
     * The cast expects the record stored under this id to be an AlarmBoxSource.
     */
    private AlarmBoxSource getDevice(int id) {
        return (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(id);
    }

    /**
     * Places the caret at the end of each field, once for the name now and again for every field
     * whenever it gains focus. The position is the trimmed length, so with trailing spaces the
     * caret lands before them.
     */
    private void bindFocusListeners() {
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        nameEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
            }
        });

        serialEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    serialEdit.setSelection(serialEdit.getText().toString().trim().toUpperCase(Locale.US).length());
                }
            }
        });

        userNameEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    userNameEdit.setSelection(userNameEdit.getText().toString().trim().length());
                }
            }
        });

        passwordEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                }
            }
        });
    }

    /**
     * Page depth from the "pageLevel" argument. navigateToAlarmBox closes level-4 pages before
     * navigating.
     */
    private int pageLevel;

    /**
     * Called from onCreate. With no "pageLevel" key, Bundle.getInt gives 0.
     */
    protected void initArguments() {
        if(getArguments()!=null){
            pageLevel = getArguments().getInt("pageLevel");
        }
    }

    /**
     * Only inflates the layout. Widget lookup and listeners are set in initView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.alarmbox_edit_pad, container, false);

        return root;
    }

    /**
     * Order matters. The widgets are looked up first because initTitle, through getTitleForType,
     * changes their visibility. deviceType is set in initTitle before initByAction, and deviceId
     * starts as the incoming id, so an add begins at -1.
     */
    @Override
    protected void initView(View view) {
        view.findViewById(R.id.pic_scan).setOnClickListener(this);
        startPreviewText = (TextView) view.findViewById(R.id.alarmbox_start_preview_text);
        scanButton = (ImageView) view.findViewById(R.id.pic_scan);

        serialRow = (RelativeLayout) view.findViewById(R.id.alarmbox_serial_row);
        checkBox = (ImageView) view.findViewById(R.id.alarmbox_check);
        nameEdit = (ClearPasswordEditText) view.findViewById(R.id.alarmbox_edit_name);
        nameEdit.setNeedEye(false);
        serialEdit = (ClearPasswordEditText) view.findViewById(R.id.alarmbox_edit_serial);
        serialEdit.setNeedEye(false);
        userNameEdit = (ClearPasswordEditText) view.findViewById(R.id.alarmbox_edit_user_name);
        userNameEdit.setNeedEye(false);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.alarmbox_edit_password);
        passwordEdit.setNeedEye(true);
        previewButton = (RelativeLayout) view.findViewById(R.id.preview_btn);
        nextButton = (RelativeLayout) view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        checkBox.setOnClickListener(this);

        initTitle(view);

        action = getArguments().getInt("action", 0);
        sourceId = getArguments().getInt("id", -1);
        deviceId = sourceId;
        initByAction(action);
        bindFocusListeners();

    }

    @Override
    protected void initData() {

    }

    /**
     * Handles three results. Request 126 with result 101 takes the returned deviceId, opens the
     * box and finishes the activity. Request 126 with RESULT_OK only updates deviceId when the
     * extras hold it. Request 124 with RESULT_OK is the scanner started from the scan icon: its
     * "result" string is reduced by AlarmBoxManager.parseSerial into the serial field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 126
                && resultCode == 101) {
            deviceId = data.getIntExtra("deviceId", -1);
            navigateToAlarmBox(deviceId);
            getActivity().finish();
        } else if (requestCode == 126
                && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("deviceId")) {
                deviceId = data.getIntExtra("deviceId", -1);
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 124) {
            Bundle bundle = data.getExtras();
            String p2pSerial = AlarmBoxManager.parseSerial(bundle.getString("result"));
            if (!TextUtils.isEmpty(p2pSerial)) {
                serialEdit.setError(null);
            }
            // The parsed value is written even when empty. The field's error is cleared only for a
            // non-empty serial.
            serialEdit.setText(p2pSerial);
        }
    }

    /**
     * Dispatches by view id. Only the check box and the preview and next buttons reach the network
     * or the device store.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image: {
                handleBack();
                break;
            }
            case R.id.pic_scan: {
                // Asks for the camera permission each time the scan icon is pressed.
                HiPermission.create(getActivity()).checkSinglePermission("android.permission.CAMERA",
                        new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onDeny(String permisson, int position) {
                            }

                            // The scanner opens only from onGuarantee(String, int). The other callbacks do
                            // nothing.
                            @Override
                            public void onGuarantee(String permisson, int position) {
                                Intent intent = new Intent(getActivity(),
                                        CaptureActivity_pad.class);
                                startActivityForResult(intent, 124);
                            }
                        });
                break;
            }
            case R.id.alarmbox_check: {
                // When adding, the box only toggles locally. When editing, the stored device is
                // logged in on a worker thread, its subscription changes, and the box flips on the
                // UI thread only after success.
                if (action != 0) {
                    checkBox.setSelected(!checkBox.isSelected());
                    break;
                }
                showProgressDialog(R.string.common_msg_connecting, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AlarmBoxSource tempDevice = (AlarmBoxSource) DeviceManager.getInstance().getDeviceById(sourceId);

                        LoginHandle loginResult = DeviceLoginManager.getInstance().login(tempDevice);
                        if (loginResult.handle == 0) {
                            showToast(ErrorMessages.getErrorMessage(loginResult.errorCode, getActivity()), 0);
                            dismissProgressDialog();
                            return;
                        }
                        boolean pushResult;
                        // A selected box means push is on now, so the press turns it off, and the
                        // reverse.
                        if (checkBox.isSelected()) {
                            pushResult = disablePush(
                                    tempDevice,
                                    loginResult.handle);
                        } else {
                            pushResult = enablePush(
                                    tempDevice,
                                    loginResult.handle);
                        }
                        if (pushResult) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    checkBox.setSelected(!checkBox.isSelected());
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                }).start();

                break;
            }
            case R.id.preview_btn: {
                if (validateInput()) {
                    submitDevice();
                }
                break;
            }
            case R.id.next_btn: {
                // Because of the short-circuit, the Wi-Fi check and its toast happen only after
                // the form passes validation.
                if (!validateInput() || !isWifiConnected()) {
                    break;
                }

                AlarmBoxSource device = buildNewDevice();
                // The record is added only when no device with this serial exists under port "0".
                // Otherwise the press ends silently, with no login.
                if (!DeviceManager.getInstance().isDeviceExists(getSerialByType
                        (deviceType), String.valueOf(0), 2)) {
                    DeviceManager.getInstance().addDevice(device);
                    AlarmBoxManager.refreshAlarmBoxes(getActivity());
                    EventBus.getDefault().post(new DeviceChangedEvent(""));
                    // A fresh id is taken and, unless it is -1, gets one channel and one alarm-out
                    // entry with their default labels.
                    int newDeviceId = ChannelIdManager.getInstance().allocateId("devices");
                    if (newDeviceId != -1) {
                        ChannelManager.getInstance().addChannel(
                                newDeviceId,
                                1, getString(R.string.remote_chn_num));
                        AlarmOutConfigManager.getInstance().addAlarmOut(newDeviceId, 20, getString(R.string.fun_alarm_out));
                    }
                    // The record is looked up again by ip so loginDevice gets the stored version
                    // of what was just added.
                    loginDevice((AlarmBoxSource) DeviceManager.getInstance
                            ().getDeviceByIp(
                            device.getIp()));
                }
                break;
            }
        }
    }

    /**
     * Prepares pageLevel and pushTag before any view or click handler can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        pushTag = getActivity().getPackageName().replace(".", "_") + "_" + "alarmbox";
    }
}
