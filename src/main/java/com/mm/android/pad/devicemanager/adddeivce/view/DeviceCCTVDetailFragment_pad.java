/*
 * Drives the screen for adding or editing a device entry in one of six connection modes held in
 * deviceType: 0 and 4 take a serial number, 1 and 2 a DDNS host, 3 an IP or domain with a port,
 * and 5 a smart-config serial. initView fills the form from the arguments or from a stored
 * DeviceInfo, switchDeviceType shows the rows that mode needs, and button clicks go through
 * validateNewInput or validateEditInput. With a session token and a serial that fails
 * DeviceInfo.isSerialPrefixValid, the add goes to DeviceAddPresenter, which answers through the
 * DeviceAddCallback methods. Every other add or edit stores the entry locally and logs in on a
 * worker thread through connectDevice or loginDevice. The fields deviceId, type, connecting and
 * dialogShowing carry state between these steps, and a successful login opens preview through
 * DeviceMainNavigator.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.presenter.DeviceAddPresenter;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAddCallback;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.entity.DeviceParams;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.remote.channel.ChannelNameQuery;
import com.mm.data.AlarmOutConfigManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the DeviceAddCallback of its own DeviceAddPresenter and as the click listener for the
 * title back image, scan icon, preview button and next button.
 */
public class DeviceCCTVDetailFragment_pad extends BaseMvpFragment implements View.OnClickListener,
        DeviceAddCallback {
    /**
     * Holds "add" or "edit" from the arguments. connectDevice switches it to "edit" after the
     * first successful add, so a later press of the preview button updates the stored entry
     * instead of creating another one.
     */
    private String type;
    private final int defaultMode = 1;
    /**
     * Read from the "pageLevel" argument and 0 when it is absent. The value 4 makes onDeviceAdded
     * and showDeviceList post close events and, inside AddDeviceActivity_pad, finish the activity.
     */
    private int pageLevel;
    /**
     * Shown by connectDevice and cleared by dismissProgress. The other paths use the base class's
     * showProgressDialog and dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    private View snRow, portRow, addressRow, registerModeRow, previewButton, nextButton;
    private ImageView titleRightImage;
    private ClearPasswordEditText nameEdit, addressEdit, snEdit, portEdit, userNameEdit, passwordEdit;
    private Spinner previewSpinner, playbackSpinner;
    private TextView registerModeText, livePreviewText, playbackText;
    private TextView portTitle;

    /**
     * Values of the stored entry as last loaded or saved, used to spot unchanged input.
     * serialNumber holds whatever went into DeviceInfo.setIp, which is a serial or an address
     * depending on the mode. validateEditInput compares the form against deviceName, serialNumber
     * and port to tell an unchanged entry from a clash with another one.
     */
    private String deviceName, serialNumber, port, userName, password;
    /**
     * Both stream indices point into streamNames, so they are 0 or 1, and the default 1 picks the
     * second name. deviceId stays -1 until saveDevice stores a new entry or initView loads one for
     * editing.
     */
    private int previewStreamIndex = 1, playbackStreamIndex = 1, deviceId = -1;
    private String[] streamNames;
    /**
     * Set by handleBack so that its unsaved-entry toast appears only once; the next back press
     * leaves the screen.
     */
    private boolean warnedUnsaved = false;

    private DeviceAddPresenter presenter;
    /**
     * Blocks a second connectDevice run while one is in flight. It is cleared only inside
     * dismissProgress.
     */
    private boolean connecting = false;
    private View playbackRow;
    /**
     * Guards the preview and playback row clicks so only one picker dialog is open at a time. Each
     * dialog's choice and cancel handlers clear it again.
     */
    private boolean dialogShowing = false;
    /**
     * Connection mode from 0 to 5. onCreate sets it to 3 when the argument is missing, and
     * loadDevice replaces it with the mode stored in the entry.
     */
    private int deviceType = 0;

    /**
     * Creates and stores a new DeviceInfo from the form, gets a fresh id from ChannelIdManager,
     * adds a channel entry and an alarm-out entry under that id, and copies the stored values into
     * the snapshot fields. It runs on connectDevice's worker thread, so the failure dialog is
     * posted with runOnUiThread. Pressing that dialog's button also pops this fragment.
     */
    private void saveDevice(int channelNo) {
        try {
            // The record's serial-number field gets a random UUID; the serial or address the user
            // typed is stored through setIp below.
            UUID uuid = UUID.randomUUID();
            DeviceInfo device = new DeviceInfo();
            // Strategy 0 is written for every new entry, and connectDevice later passes it to the
            // account sync through DeviceParams.
            device.setStrategy(0);
            device.setDeviceName(nameEdit.getText().toString().trim());
            // Uppercasing with Locale.US gives the same letters whatever the phone's language, so
            // the stored text matches the uppercase lookups in validateEditInput. Mode 3 addresses
            // are uppercased here too, although getAddressText leaves them as typed.
            device.setIp(getAddressText(deviceType).toUpperCase(Locale.US));
            // The serial and DDNS modes (0, 1, 2, 4, 5) fall back to port 37777 when the field is
            // empty. IP mode (3) is refused an empty port by validateEditInput.
            if (portEdit.getText().toString().trim().isEmpty()
                    && usesDefaultPort()) {
                device.setPort("37777");
            } else {
                device.setPort(portEdit.getText().toString().trim());
            }
            device.setUsername(userNameEdit.getText().toString().trim());
            device.setPassword(passwordEdit.getText().toString().trim());
            // The two fields are stored crosswise: the channelNo argument goes into deviceType,
            // and the screen mode goes into channelNo, which is where loadDevice reads the mode
            // back from.
            device.setDeviceType(channelNo);
            device.setSerialNumber(uuid.toString().trim());
            // Preview is stored as the raw index and playback as index plus one; loadDevice
            // subtracts the one again. Example: playback index 1 is stored as 2 and reloads as 1.
            device.setPreviewType(previewStreamIndex);
            device.setPlaybackType(playbackStreamIndex + 1);
            device.setChannelNo(deviceType);

            DeviceManager.getInstance().addDevice(device);
            // deviceId changes only when an id is allocated. If allocateId returns -1, the field
            // keeps its old value and no channel or alarm-out entry is added.
            int gId = ChannelIdManager.getInstance().allocateId("devices");
            if (gId != -1) {
                deviceId = gId;
                ChannelManager.getInstance()
                        .addChannel(gId, channelNo, getString(R.string.remote_chn_num));
                AlarmOutConfigManager.getInstance().addAlarmOut(gId, 20, getString(R.string.fun_alarm_out));
            }

            // These values become the unchanged state that validateEditInput compares against on
            // the next save.
            deviceName = device.getDeviceName();
            serialNumber = device.getIp();
            port = device.getPort();
            userName = device.getUsername();
            password = device.getPassword();
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(R.string.dev_insert_database_error).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog commonAlertDialog, int i) {
                            commonAlertDialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * Logs in a device that is already stored, on a worker thread. A handle of 0 counts as
     * failure: the stored entry is removed and the error is shown on the UI thread. Otherwise the
     * device's channel ids are gathered and passed to showDeviceList. The smart-config path stores
     * the entry before calling this.
     */
    @SuppressLint("StringFormatMatches")
    private void loginDevice(final DeviceInfo device) {
        if (device == null)
            return;
        showProgressDialog(R.string.common_msg_connecting, false);
        new Thread() {
            @Override
            public void run() {
                // A blocking call, which is why it runs on this thread and not on the UI thread.
                final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                if (handle.handle == 0) {
                    DeviceManager.getInstance()
                            .removeDevice(device.getDeviceId());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error codes fall into three groups. The first shows the
                            // remaining-attempts message while leftLogTimes is 1 to 5 and the
                            // generic text otherwise, the second shows the lock message, and any
                            // other code gives a short toast. connectDevice and onLoginFailed use
                            // the same grouping.
                            switch (handle.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                case 201:
                                case 202:
                                case 217:
                                    // Example: a leftLogTimes of 3 fills both placeholders of the
                                    // count string with 3, while 0 or 6 falls through to the
                                    // generic error text.
                                    if (handle.leftLogTimes > 0
                                            && handle.leftLogTimes <= 5) {
                                        String errorMessage = String
                                                .format(getResources()
                                                                .getString(
                                                                        R.string.device_add_login_error_count),
                                                        handle.leftLogTimes,
                                                        handle.leftLogTimes);

                                        new CommonAlertDialog.Builder(
                                                getActivity())
                                                .setMessage(errorMessage)
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                        new CommonAlertDialog.DialogClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    CommonAlertDialog dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).setCancelable(false).show();
                                    } else {
                                        new CommonAlertDialog.Builder(
                                                getActivity())
                                                .setMessage(ErrorMessages.getErrorMessage(
                                                                handle.errorCode,
                                                                getActivity()))
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                        new CommonAlertDialog.DialogClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    CommonAlertDialog dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).setCancelable(false).show();
                                    }
                                    break;
                                case -2147483544:
                                case 205:
                                    new CommonAlertDialog.Builder(
                                            getActivity())
                                            .setMessage(R.string.device_add_lock_tag)
                                            .setNegativeButton(R.string.common_cancel,
                                                    new CommonAlertDialog.DialogClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                CommonAlertDialog dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).setCancelable(false).show();
                                    break;
                                default:
                                    showToast(ErrorMessages.getErrorMessage(
                                                    handle.errorCode,
                                                    getActivity()),
                                            Toast.LENGTH_SHORT);
                                    break;
                            }
                        }
                    });
                    dismissProgressDialog();
                } else {
                    DeviceLoginManager.getInstance()
                            .deleteDevice(device.getDeviceId());
                    // The list carries channel ids, not the device id, to the preview screen.
                    ArrayList<Integer> gIds = new ArrayList<>();
                    for (ChannelInfo ci : ChannelManager.getInstance()
                            .getChannels(
                                    device.getDeviceId())) {
                        gIds.add(ci.getId());
                    }
                    showDeviceList(gIds);
                    dismissProgressDialog();
                }
            }

        }.start();
    }

    /**
     * Reacts only to message 1, which the serial field's debounce sends. In modes 0 and 4 it shows
     * the port row when the serial passes DeviceInfo.isSerialPrefixValid and hides it otherwise;
     * the other modes ignore the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the serial modes react. In any other mode a changed serial leaves the
                    // port row as it is.
                    if(deviceType == 4||deviceType == 0) {
                        boolean EZ_IP = DeviceInfo.isSerialPrefixValid(snEdit.getText().toString().trim());
                        if (EZ_IP)
                            setPortEnabled(true);
                        else
                            setPortEnabled(false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up every form view, turns on the eye toggle for the password field only, wires the two
     * picker rows and adds the serial field's debounce. It must run before any other method that
     * touches these views, and initView calls it first.
     */
    private void bindViews(View view) {
        initTitleBar(view);
        portTitle = (TextView) view.findViewById(R.id.device_edit_port_title);
        view.findViewById(R.id.pic_scan).setOnClickListener(this);
        registerModeRow = view.findViewById(R.id.register_mode_row);
        portRow = view.findViewById(R.id.port_row);
        snRow = view.findViewById(R.id.sn_row);
        addressRow = view.findViewById(R.id.address_row);
        nameEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_name);
        nameEdit.setNeedEye(false);
        addressEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_address);
        addressEdit.setNeedEye(false);
        snEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_sn);
        snEdit.setNeedEye(false);
        portEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_port);
        portEdit.setNeedEye(false);
        userNameEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_user_name);
        userNameEdit.setNeedEye(false);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_password);
        passwordEdit.setNeedEye(true);
        previewSpinner = (Spinner) view.findViewById(R.id.spinner_preview);
        playbackSpinner = (Spinner) view.findViewById(R.id.spinner_play_back);
        playbackRow = view.findViewById(R.id.playback_row);
        view.findViewById(R.id.playback_row)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!dialogShowing) {
                                    dialogShowing = true;
                                    showPlaybackDialog();
                                }
                            }
                        });
        registerModeText = (TextView) view.findViewById(R.id.register_mode_text);
        view.findViewById(R.id.live_preview_row)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!dialogShowing) {
                                    dialogShowing = true;
                                    showPreviewDialog();
                                }
                            }
                        });

        // The watcher captures this single task instance, so removeCallbacks can cancel the post
        // it made before. Example: five keystrokes within a second send one message 1, one second
        // after the last key.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // The watcher is in place before initView sets any serial text, so that prefill also
        // starts the delayed port check.
        snEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(task);
                handler.postDelayed(task, 1000);
            }
        });
    }

    /**
     * Enabling shows the row, fills in 35000 and sets full opacity. Disabling hides the row, clears
     * the text, blocks focus and dims to 0.5. validateEditInput treats an opacity other than 1.0 as a
     * disabled port, so these two opacity values carry meaning.
     */
    private void setPortEnabled(boolean isEnabled) {
        if (null != portEdit) {
            if (isEnabled) {
                portRow.setVisibility(View.VISIBLE);
                portEdit.setText("35000");
                portEdit.setFocusable(true);
                portEdit.setFocusableInTouchMode(true);
                portEdit.setAlpha(1.0f);
                portTitle.setAlpha(1.0f);
            } else {
                portRow.setVisibility(View.GONE);
                portEdit.setText("");
                portEdit.setFocusable(false);
                portEdit.setFocusableInTouchMode(false);
                portEdit.setAlpha(0.5f);
                portTitle.setAlpha(0.5f);
            }
        }
    }

    /**
     * Handles the title back image. For an entry that is not yet stored, a form with name, address
     * and user name filled shows a toast once instead of leaving. The toast is skipped when the
     * port is empty and the serial passes the prefix check. Stored entries, and the second press
     * after the toast, pop straight back.
     */
    private void handleBack() {
        if (deviceId == -1) {
            boolean hasName = nameEdit.getText().toString().length() > 0;
            boolean hasAddress = getAddressText(deviceType).length() > 0;
            boolean defaultPort = portEdit.getText().toString().length() <= 0
                    && DeviceInfo.isSerialPrefixValid(snEdit.getText().toString().trim());
            boolean hasUserName = userNameEdit.getText().toString().length() > 0;
            if (hasName && hasAddress && !defaultPort && hasUserName && !warnedUnsaved) {
                warnedUnsaved = true;
                showToast(R.string.dev_msg_no_preview, Toast.LENGTH_SHORT);
                return;
            }
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Records the mode and shows the rows it needs. Modes 0 and 4 hide the address and disable the
     * port, 1 and 2 show only the address, 3 shows address and port, and 5 hides every input row,
     * fills the serial from the "devSN" argument and swaps the preview button for the next button.
     * An unknown mode leaves the rows as they were and sets the mode text to null.
     */
    private void switchDeviceType(int type) {
        deviceType = type;

        String title = null;
        switch (type) {
            case 0:
            case 4:
                // Disabling also empties the port text, so a port filled in by initView is dropped
                // in these modes. If the delayed serial check later enables the row, it writes
                // 35000.
                setPortEnabled(false);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.VISIBLE);
                title = getString(R.string.p_to_p);
                if (getArguments().getBoolean("flag", false))
                    title = getString(R.string.dev_add_device);
                break;
            case 1: {
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.quick_ddns);
            }
            break;
            case 2: {
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.dahua_ddns);
            }
            break;
            case 3:
                portRow.setVisibility(View.VISIBLE);
                addressRow.setVisibility(View.VISIBLE);
                snRow.setVisibility(View.GONE);
                title = getString(R.string.ip_domian);
                break;
            case 5: {
                registerModeRow.setVisibility(View.GONE);
                portRow.setVisibility(View.GONE);
                addressRow.setVisibility(View.GONE);
                snRow.setVisibility(View.GONE);
                String sn = getArguments().getString("devSN");
                snEdit.setText(sn);
                titleRightImage.setVisibility(View.INVISIBLE);
                previewButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                title = getString(R.string.dev_type_smart_cinfig);
            }
            break;
            default:
                break;
        }
        registerModeText.setText(title);
    }

    /**
     * Shows the back image only when the "from" argument equals "deviceFunction". The centre title
     * is the "name" argument when given, otherwise getTypeTitle for the mode set in onCreate. The
     * save image is kept invisible, and the preview and next buttons are wired to onClick.
     */
    private void initTitleBar(View view) {
        ImageView leftImage = (ImageView) view
                .findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setOnClickListener(this);
        if ("deviceFunction".equals(getArguments().getString("from"))) {
            leftImage.setVisibility(View.VISIBLE);
        } else {
            leftImage.setVisibility(View.GONE);
        }

        TextView title = (TextView) view.findViewById(R.id.title_center);
        String name = getArguments().getString("name");
        if (name == null) {
            title.setText(getTypeTitle());
        } else {
            title.setText(name);
        }

        titleRightImage = (ImageView) view
                .findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
        titleRightImage.setVisibility(View.INVISIBLE);
        previewButton = view.findViewById(R.id.preview_btn);
        previewButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
    }

    /**
     * Chooses the suffix hint for the two DDNS modes and no hint for the others. A field that
     * holds only a bare suffix is emptied so the hint can show. The focus listener then writes the
     * suffix into an empty field with the caret at 0, so the user types the host name in front of
     * it.
     */
    private void setupAddressHint() {
        String hint = null;
        switch (deviceType) {
            case 1:
                hint = ".quickddns.com";
                break;
            case 2:
                hint = ".dahuaddns.com";
                break;
            default:
                break;
        }
        addressEdit.setHint(hint);

        String text = addressEdit.getText().toString().trim();
        if (".dahuaddns.com".equals(text) || ".quickddns.com".equals(text)) {
            addressEdit.setText("");
        }
        //增加焦点变化监听
        final String finalHint = hint;
        addressEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The suffix goes only into an empty field, so text the user typed is never
                // replaced on focus.
                if (addressEdit.getText().toString().length() == 0) {
                    if (hasFocus) {
                        addressEdit.setText(finalHint);
                        addressEdit.setSelection(0);
                    }
                }
            }
        });
    }

    /**
     * Reads the stored entry for editing, copies it into the snapshot fields, the stream indices
     * and the mode, and then fills the form. The id must name a stored entry, because its getters
     * are called straight away.
     */
    private void loadDevice(int gId) {
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(gId);
        serialNumber = device.getIp();
        port = device.getPort();
        userName = device.getUsername();
        password = device.getPassword();
        deviceName = device.getDeviceName();
        previewStreamIndex = device.getPreviewType();
        // Undoes the plus-one added when saving; for example, a stored 2 becomes index 1.
        playbackStreamIndex = device.getPlaybackType() - 1;
        // The mode is kept in the record's channelNo, matching how saveDevice and connectDevice
        // write it.
        deviceType = device.getChannelNo();
        populateFields();
    }

    /**
     * Sets each field's current error back on itself so the error marks are drawn again after a
     * configuration change. onConfigurationChanged calls it.
     */
    private void refreshFieldErrors() {
        nameEdit.setError(nameEdit.getError());
        addressEdit.setError(addressEdit.getError());
        portEdit.setError(portEdit.getError());
        userNameEdit.setError(userNameEdit.getError());
        passwordEdit.setError(passwordEdit.getError());
    }

    /**
     * Puts serialNumber into the serial field for modes 0, 4 and 5 and into the address field for
     * modes 1 to 3. Any other mode fills nothing.
     */
    private void fillSnOrAddress(int type) {
        switch (type) {
            case 0:
            case 4:
            case 5:
                snEdit.setText(serialNumber);
                break;
            case 1:
                addressEdit.setText(serialNumber);
                break;
            case 2:
                addressEdit.setText(serialNumber);
                break;
            case 3:
                addressEdit.setText(serialNumber);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the identifier for a mode: the serial field for 0, 4 and 5, and the address field for
     * 1 to 3. The text is trimmed and uppercased with Locale.US, except in mode 3, which keeps the
     * typed case. Any other mode returns null, and callers call length or toUpperCase on the
     * result, so the mode must be 0 to 5.
     */
    private String getAddressText(int type) {
        String text = null;
        switch (type) {
            case 0:
            case 4:
            case 5:
                text = snEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 1:
                text = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 2:
                text = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            case 3:
                text = addressEdit.getText().toString().trim();
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Places the caret after the trimmed text of the name and address fields now, and of every
     * field whenever it gains focus. Because the length is taken from the trimmed text, "cam "
     * puts the caret between the m and the trailing space.
     */
    private void moveCursorsToEnd() {
        int length = nameEdit.getText().toString().trim().length();
        nameEdit.setSelection(length);

        length = addressEdit.getText().toString().trim().length();
        addressEdit.setSelection(length);

        //增加焦点变化监听
        nameEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = nameEdit.getText().toString().trim().length();
                    nameEdit.setSelection(length);
                }
            }
        });
        addressEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = addressEdit.getText().toString().trim().length();
                    addressEdit.setSelection(length);
                }
            }
        });
        snEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = snEdit.getText().toString().trim().length();
                    snEdit.setSelection(length);
                }
            }
        });
        portEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = portEdit.getText().toString().trim().length();
                    portEdit.setSelection(length);
                }
            }
        });
        userNameEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = userNameEdit.getText().toString().trim().length();
                    userNameEdit.setSelection(length);
                }
            }
        });
        passwordEdit.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int length = passwordEdit.getText().toString().trim().length();
                    passwordEdit.setSelection(length);
                }
            }
        });

    }

    /**
     * Maps the mode to its title string. The "flag" argument picks the add-device title for modes
     * 0 and 4, and unknown modes give null. It matches the titles switchDeviceType writes into the
     * mode text.
     */
    private String getTypeTitle() {
        String title = null;
        switch (deviceType) {
            case 0:
            case 4:
                title = getString(R.string.p_to_p);
                if (getArguments().getBoolean("flag", false))
                    title = getString(R.string.dev_add_device);
                break;
            case 1:
                title = getString(R.string.quick_ddns);
                break;
            case 2:
                title = getString(R.string.dahua_ddns);
                break;
            case 3:
                title = getString(R.string.ip_domian);
                break;
            case 5:
                title = getString(R.string.dev_type_smart_cinfig);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Closes the connectDevice dialog and clears connecting in one step. When no dialog is
     * showing, nothing changes, connecting included. It is called from connectDevice's worker
     * thread and from onDestroy.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            connecting = false;
        }
    }

    /**
     * Clears old error marks and writes the snapshot fields into the form. The serial or address
     * goes to the field the current mode uses, so deviceType must already be set, as loadDevice
     * does.
     */
    private void populateFields() {
        nameEdit.setError(null);
        addressEdit.setError(null);
        portEdit.setError(null);
        userNameEdit.setError(null);
        passwordEdit.setError(null);

        fillSnOrAddress(deviceType);
        nameEdit.setText(deviceName);

        portEdit.setText(port);
        userNameEdit.setText(userName);
        passwordEdit.setText(password);
    }

    /**
     * Modes that take a serial number or a DDNS name and may leave the port empty, in which case
     * 37777 is used.
     */
    private boolean usesDefaultPort() {
        // Mode 3 is the only mode left out, so it is the only one where the port must be typed.
        return deviceType == 4 || deviceType == 0 || deviceType == 5 || deviceType == 1 || deviceType == 2;
    }

    /**
     * Saves and logs in from the form on a worker thread, and connecting makes repeated clicks
     * start only one run. A new entry (deviceId -1) is stored through saveDevice, while an
     * existing one is updated from the form. A failed login removes a new entry again. On success
     * the channel names are reloaded; an edit is then written back and may be synced to the
     * account, while an add switches this screen to edit mode and opens preview for the new
     * channels.
     */
    private void connectDevice() {
        if (!connecting) {
            // ProgressDialog.show creates and shows the dialog at once, and making it
            // non-cancelable keeps it on screen while the worker runs.
            progressDialog = ProgressDialog
                    .show(getActivity(), getString(R.string.common_msg_wait),
                            getString(R.string.common_msg_connecting));
            progressDialog.setCancelable(false);
            connecting = true;
            new Thread() {
                @Override
                public void run() {
                    int operate = 0;
                    DeviceInfo device = null;

                    // Runs on both paths before the login below; for a new entry deviceId is still
                    // -1 at this point.
                    DeviceLoginManager.getInstance().deleteDevice(deviceId);
                    if (deviceId == -1) {
                        // The argument 1 goes into the record's setDeviceType and into addChannel
                        // inside saveDevice.
                        saveDevice(1);
                        device = DeviceManager.getInstance().getDeviceById(deviceId);
                        operate = 1; //add
                    } else {
                        // Fields are set on the record from getDeviceById. updateDevice is called
                        // only after a successful login and only while type is "edit".
                        device = DeviceManager.getInstance().getDeviceById(deviceId);
                        device.setDeviceName(nameEdit.getText().toString().trim());
                        // Same port rule as saveDevice: an empty port in any mode other than 3 is
                        // stored as 37777.
                        device.setIp(getAddressText(deviceType).toUpperCase(Locale.US));
                        if (portEdit.getText().toString().trim().isEmpty()
                                && usesDefaultPort()) {
                            device.setPort("37777");
                        } else {
                            device.setPort(portEdit.getText().toString().trim());
                        }
                        device.setUsername(userNameEdit.getText().toString().trim());
                        device.setPassword(passwordEdit.getText().toString().trim());
                        device.setPreviewType(previewStreamIndex);
                        device.setPlaybackType(playbackStreamIndex + 1);
                        device.setChannelNo(deviceType);

                        operate = 0; //edit
                    }
                    final LoginHandle handle = DeviceLoginManager.getInstance().login(device);

                    if (handle.handle == 0) {
                        // For an add, the entry just stored is removed and deviceId goes back to
                        // -1, so the next attempt saves a new entry. An edit keeps its stored
                        // entry.
                        if (operate == 1) {
                            DeviceManager.getInstance().removeDevice(
                                    deviceId);
                            deviceId = -1;
                        }
                        // Closing the dialog before posting the error also clears connecting, so
                        // another attempt can start.
                        dismissProgress();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (handle.errorCode) {
                                    case -2147483548:
                                    case -2147483547:
                                    case -2147483531:
                                    case 201:
                                    case 202:
                                    case 217:
                                        if (handle.leftLogTimes > 0
                                                && handle.leftLogTimes <= 5) {
                                            String errorMessage = String
                                                    .format(getResources()
                                                                    .getString(
                                                                            R.string.device_add_login_error_count),
                                                            handle.leftLogTimes,
                                                            handle.leftLogTimes);

                                            new CommonAlertDialog.Builder(
                                                    getActivity())
                                                    .setMessage(errorMessage)
                                                    .setNegativeButton(R.string.device_add_kown_tag,
                                                            new CommonAlertDialog.DialogClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        CommonAlertDialog dialog, int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                        } else {
                                            new CommonAlertDialog.Builder(
                                                    getActivity())
                                                    .setMessage(ErrorMessages.getErrorMessage(
                                                                    handle.errorCode,
                                                                    getActivity()))
                                                    .setNegativeButton(R.string.device_add_kown_tag,
                                                            new CommonAlertDialog.DialogClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        CommonAlertDialog dialog, int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                        }
                                        break;
                                    case -2147483544:
                                    case 205:
                                        new CommonAlertDialog.Builder(
                                                getActivity())
                                                .setMessage(R.string.device_add_lock_tag)
                                                .setNegativeButton(R.string.common_cancel,
                                                        new CommonAlertDialog.DialogClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    CommonAlertDialog dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        }).setCancelable(false).show();
                                        break;
                                    default:
                                        showToast(ErrorMessages.getErrorMessage(
                                                        handle.errorCode,
                                                        getActivity()),
                                                Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                        });
                    } else {
                        List<String> user = new ArrayList<>();
                        // Only a return of 0 replaces the device's channels with the names
                        // collected in user. Any other return keeps the channels as they were.
                        int getChannelNumType = ChannelNameQuery.getInstance()
                                .queryChannelNames(handle, -1, user);
                        if (getChannelNumType == 0) {
                            ChannelManager.getInstance().resetChannels(
                                    deviceId, user.toArray(new String[user.size()]));
                        }
                        // type is "edit" both when the screen was opened for editing and after an
                        // earlier successful add on this screen.
                        if (type.equals("edit")) {
                            DeviceManager.getInstance().updateDevice(device);
                            // Announces the local edit before any account sync runs.
                            new ActionEvent("modify_local_device_info_action").post();
                            String sessionId = AppSession.getAccountService().getToken();
                            // Syncs to the account only when OEMMoudle asks for it and a session
                            // token exists. A false result closes the dialog, shows a toast and
                            // keeps this screen open. A CloudStatusException is only logged, and
                            // the screen still closes.
                            if (OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(sessionId)) {
                                DeviceParams deviceParams = new DeviceParams(AppSession.getAccountService().getUsername(3), device.getChannelNo(), device.getStrategy(), device.getIp(), device.getPort(), device.getUsername(), device.getPassword(), device.getDeviceName(), device.getDeviceType(), device.getPreviewType(), device.getPlaybackType(), 0, "", "");
                                try {
                                    boolean modifyDevice = AppSession.getDeviceService().modifyDevice(deviceParams, 15000);
                                    LogHelper.d("blue", " modify result = " + modifyDevice, null);
                                    if (!modifyDevice) {
                                        dismissProgress();
                                        showToast(R.string.emap_save_failed, Toast.LENGTH_SHORT);
                                        return;
                                    }
                                } catch (CloudStatusException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Closes the screen after an edit, whether the sync was skipped,
                            // succeeded or threw.
                            getFragmentManager().popBackStack();
                        } else {
                            // From here on the screen works as an edit of the entry just added,
                            // with deviceId still holding the id saveDevice set.
                            type = "edit";
                            ArrayList<Integer> gIds = new ArrayList<>();
                            for (ChannelInfo obj : ChannelManager.getInstance()
                                    .getChannels(deviceId)) {
                                gIds.add(obj.getId());
                            }
                            showDeviceList(gIds);
                            dismissProgress();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Stores a mode-5 entry built by buildDeviceInfo, adds a channel entry and an alarm-out entry,
     * and logs it in through loginDevice. If an entry with the same serial and port 37777 already
     * exists, it returns without any message. The record is fetched back by its address, so
     * loginDevice gets the one DeviceManager holds.
     */
    private void addSmartConfigDevice() {
        DeviceInfo device = buildDeviceInfo();
        // The clash check uses the serial field and the fixed port 37777, the same values
        // buildDeviceInfo stores.
        boolean deviceExists = DeviceManager.getInstance().isDeviceExists(getAddressText(5), String.valueOf(37777), 0);
        if (deviceExists) {
            return;
        }
        DeviceManager.getInstance().addDevice(device);
        int gId = ChannelIdManager.getInstance().allocateId("devices");
        if (gId != -1) {
            ChannelManager.getInstance()
                    .addChannel(gId, 1, getString(R.string.remote_chn_num));
            AlarmOutConfigManager.getInstance().addAlarmOut(gId, 20, getString(R.string.fun_alarm_out));
        }
        DeviceInfo info = DeviceManager.getInstance().getDeviceByIp(device.getIp());
        loginDevice(info);
    }

    /**
     * Checks the fields the cloud add path needs and stops at the first problem with a toast and
     * focus on that field. Order: name present, valid and at most 80 characters after trimming;
     * identifier present for the mode; user name present and valid; password within 32 UTF-8
     * bytes. Unlike validateEditInput it checks no port and no clashes.
     */
    private boolean validateNewInput() {
        boolean dataVaild = false;
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (!CommonUtility.isNameValid(nameEdit.getText().toString()
                .trim())) {
            showToast(R.string.common_name_invalid, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (nameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (getAddressText(deviceType).length() == 0) {
            switch (deviceType) {
                case 0:
                case 4:
                case 5:
                    showToast(R.string.dev_msg_sn_null, Toast.LENGTH_SHORT);
                    snEdit.requestFocus();
                    break;
                default:
                    showToast(R.string.dev_msg_ip_null, Toast.LENGTH_SHORT);
                    addressEdit.requestFocus();
                    break;
            }
        } else if (userNameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_username_null, Toast.LENGTH_SHORT);
            userNameEdit.requestFocus();
        } else if (!CommonUtility.isNameValid(userNameEdit.getText().toString()
                .trim())) {
            showToast(R.string.dev_msg_username_invalid, Toast.LENGTH_SHORT);
            userNameEdit.requestFocus();
        } else if (!isPasswordValid()) {
            showToast(R.string.dev_msg_password_invalid, Toast.LENGTH_SHORT);
            passwordEdit.requestFocus();
        } else {
            dataVaild = true;
        }
        return dataVaild;
    }

    /**
     * Checks the form before a local save, in this order: name, name clash with another entry,
     * port, identifier, identifier-and-port clash, then user name and password. Each failure shows
     * one toast, focuses the field concerned and returns false.
     */
    private boolean validateEditInput() {
        boolean dataVaild = false;
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.dev_msg_name_null, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (!CommonUtility.isNameValid(nameEdit.getText().toString()
                .trim())) {
            showToast(R.string.common_name_invalid, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (nameEdit.getText().toString().trim().length() > 80) {
            showToast(R.string.remote_chn_chn_name_too_long, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (!nameEdit.getText().toString().trim().equals(deviceName)
                && DeviceManager.getInstance().isNameExists(
                nameEdit.getText().toString().trim(), 0)) {
            showToast(R.string.dev_msg_dev_exsit, Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
        } else if (portEdit.getText().toString().length() == 0
                && !usesDefaultPort()) {
            showToast(R.string.dev_msg_port_null, Toast.LENGTH_SHORT);
            portEdit.requestFocus();
        } else {
            try {
                // An empty port in a serial or DDNS mode is checked as 37777. Any other empty or
                // non-numeric text is rejected by the parse, and the value must be 1 to 65535.
                int port = 0;
                if (portEdit.getText().toString().length() == 0
                        && usesDefaultPort()) {
                    port = Integer.parseInt("37777");
                } else {
                    port = Integer.parseInt(portEdit.getText().toString());
                }
                if (port > 65535 || port <= 0) {
                    showToast(R.string.dev_msg_port_invalid, Toast.LENGTH_SHORT);
                    portEdit.requestFocus();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.dev_msg_port_invalid, Toast.LENGTH_SHORT);
                portEdit.requestFocus();
                return false;
            }

            if (getAddressText(deviceType).length() == 0) {
                switch (deviceType) {
                    case 0:
                    case 4:
                    case 5:
                        showToast(R.string.dev_msg_sn_null, Toast.LENGTH_SHORT);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_ip_null, Toast.LENGTH_SHORT);
                        addressEdit.requestFocus();
                        break;
                }
            } else if ((getAddressText(deviceType).equals(serialNumber)
                    && (portEdit.getText().toString().trim().equals(port) || portEdit
                    .getAlpha() != 1.0f))
                    || !DeviceManager.getInstance().isDeviceExists(
                    getAddressText(deviceType).toUpperCase(Locale.US),
                    "".equals(portEdit.getText().toString().trim()) ? "37777"
                            : portEdit.getText().toString().trim(), 0)) {
                if (userNameEdit.getText().toString().trim().length() == 0) {
                    showToast(R.string.dev_msg_username_null, Toast.LENGTH_SHORT);
                    userNameEdit.requestFocus();
                } else if (!CommonUtility.isNameValid(userNameEdit.getText()
                        .toString().trim())) {
                    showToast(R.string.dev_msg_username_invalid, Toast.LENGTH_SHORT);
                    userNameEdit.requestFocus();
                } else if (!isPasswordValid()) {
                    showToast(R.string.dev_msg_password_invalid, Toast.LENGTH_SHORT);
                    passwordEdit.requestFocus();
                } else {
                    dataVaild = true;
                }
            } else {
                // Both cases give the same clash message; only the field that gets focus differs
                // by mode.
                switch (deviceType) {
                    case 0:
                    case 4:
                    case 5:
                        showToast(R.string.dev_msg_dev_exsit, Toast.LENGTH_SHORT);
                        snEdit.requestFocus();
                        break;
                    default:
                        showToast(R.string.dev_msg_dev_exsit, Toast.LENGTH_SHORT);
                        addressEdit.requestFocus();
                        break;
                }
            }
        }
        return dataVaild;
    }

    /**
     * Reports whether the Wi-Fi network is connected and shows a toast when it is not. Only the
     * next button checks it before going on.
     */
    private boolean isWifiConnected() {
        boolean isWifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.getState() == NetworkInfo.State.CONNECTED) {
            isWifiConnected = true;
        } else {
            showToast(R.string.smartconfig_msg_no_wifi, Toast.LENGTH_SHORT);
        }
        return isWifiConnected;
    }

    /**
     * Counts UTF-8 bytes, not characters, against the limit of 32. Example: 32 ASCII characters
     * pass, while 11 three-byte characters, 33 bytes, fail. An empty password passes, and an
     * encoding exception returns false.
     */
    private boolean isPasswordValid() {
        try {
            int pwdCharLength = passwordEdit.getText().toString().trim()
                    .getBytes("utf-8").length;
            return pwdCharLength <= 32;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Single-choice picker over streamNames that opens at the current preview index. Choosing
     * stores the chosen 0-based position, updates the row label (not the spinner) and closes the
     * dialog. Choosing and cancelling both clear dialogShowing so the row can open a picker again.
     */
    private void showPreviewDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fun_preview)
                .setSingleChoiceItems(streamNames,
                        previewStreamIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                previewStreamIndex = which;
                                livePreviewText.setText(streamNames[which]);
                                dialog.dismiss();
                                dialogShowing = false;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                }).show();
    }

    /**
     * Works like showPreviewDialog for the playback index, which is stored plus one when the entry
     * is saved.
     */
    private void showPlaybackDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.fun_playback)
                .setSingleChoiceItems(streamNames,
                        playbackStreamIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                playbackStreamIndex = which;
                                playbackText.setText(streamNames[which]);
                                dialog.dismiss();
                                dialogShowing = false;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                }).show();
    }

    /**
     * Builds the record for a smart-config entry from the serial field, always with port 37777, 0
     * in channelNo and device type 1 from the local variable, which hides the field of the same
     * name. Because loadDevice reads the mode from channelNo, a later edit of this entry opens in
     * mode 0.
     */
    private DeviceInfo buildDeviceInfo() {
        int deviceType = 1;
        DeviceInfo entity = new DeviceInfo();
        entity.setStrategy(0);
        entity.setSerialNumber(UUID.randomUUID().toString().trim());
        entity.setChannelNo(0);
        entity.setDeviceName(nameEdit.getText().toString().trim());
        entity.setIp(getAddressText(5));
        entity.setPort(String.valueOf(37777));
        entity.setUsername(userNameEdit.getText().toString().trim());
        entity.setPassword(passwordEdit.getText().toString().trim());
        entity.setPreviewType(previewStreamIndex);
        entity.setPlaybackType(playbackStreamIndex + 1);
        entity.setDeviceType(deviceType);
        return entity;
    }

    /**
     * Presenter callback that needs no action on this screen.
     */
    @Override
    public void onAddStarted() {

    }

    /**
     * Presenter callback after a failed login on the cloud path. It closes the progress dialog and
     * uses the same three-way error grouping as loginDevice, but here the user can cancel every
     * dialog.
     */
    @Override
    public void onLoginFailed(int errorCode, int leftLogTimes) {
        dismissProgressDialog();
        switch (errorCode) {
            case -2147483548:
            case -2147483547:
            case -2147483531:
            case 201:
            case 202:
            case 217:
                if (leftLogTimes > 0 && leftLogTimes <= 5) {
                    String errorMessage = String.format(getResources()
                                    .getString(R.string.device_add_login_error_count),
                            leftLogTimes, leftLogTimes);
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(errorMessage)
                            .setNegativeButton(R.string.device_add_kown_tag,
                                    new CommonAlertDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(ErrorMessages.getErrorMessage(
                                    errorCode, getActivity()))
                            .setNegativeButton(R.string.device_add_kown_tag,
                                    new CommonAlertDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                break;

            case -2147483544:
            case 205:
                new CommonAlertDialog.Builder(getActivity())
                        .setMessage(R.string.device_add_lock_tag)
                        .setNegativeButton(R.string.common_cancel,
                                new CommonAlertDialog.DialogClickListener() {
                                    @Override
                                    public void onClick(CommonAlertDialog dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
            default:
                showToast(ErrorMessages.getErrorMessage(errorCode,
                        getActivity()), Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Maps the presenter's cloud-add codes 700 to 706 to messages. For 702 and 703 the second
     * argument must be a String, which is shown as it is. Any other code only closes the progress
     * dialog.
     */
    @Override
    public void onCloudAddFailed(int errorCode, Object o) {
        dismissProgressDialog();
        switch (errorCode) {
            case 700:
                showToast(R.string.cloud_add_device_no_register, Toast.LENGTH_SHORT);
                break;
            case 701:
                showToast(R.string.cloud_add_device_bound_by_self, Toast.LENGTH_SHORT);
                break;

            case 702:
                showToast((String) o, Toast.LENGTH_SHORT);
                break;

            case 703:
                showToast((String) o, Toast.LENGTH_SHORT);
                break;
            case 704:
                showToast(R.string.cloud_add_device_p2p_offline, Toast.LENGTH_SHORT);
                break;
            case 705:
                showToast(getResources().getString(R.string.common_connect_failed), Toast.LENGTH_SHORT);
                break;
            case 706:
                showToast(R.string.cloud_add_device_not_support, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Builds the screen: binds the views, sets the address hint, fills the form for add or edit,
     * applies the mode with switchDeviceType, then sets up the stream pickers and caret handling.
     * The form is filled before switchDeviceType, which in mode 5 replaces the serial and in modes
     * 0 and 4 clears the port.
     */
    @Override
    protected void initView(View rootview) {
        bindViews(rootview);
        setupAddressHint();
        if (type.equals("add")) {
            // New entries start with the user name "admin".
            userNameEdit.setText("admin");
            deviceName = getArguments().getString("deviceName");
            port = getArguments().getString("port");
            serialNumber = getArguments().getString("name");
            // Fills the form from the arguments and then nulls the snapshot fields, so
            // validateEditInput treats every value as new. deviceName fills the name and the
            // serial field, and also the address when there is no "name" argument. An empty port
            // becomes 37777.
            if (deviceName != null) {
                nameEdit.setText(deviceName);
                addressEdit.setText(serialNumber != null ? serialNumber : deviceName);
                snEdit.setText(deviceName);
                portEdit.setText(StringUtils.isEmpty(port) ? "37777" : port);
                deviceName = null;
                port = null;
                serialNumber = null;
            }
            // A "p2p" or "pwd" argument overrides the serial or password set above.
            if (getArguments().getString("p2p") != null)
                snEdit.setText(getArguments().getString("p2p"));

            if (getArguments().getString("pwd") != null)
                passwordEdit.setText(getArguments().getString("pwd"));
        } else if (type.equals("edit")) {
            // Without an "id" argument this is -1, and loadDevice is still called with it.
            deviceId = getArguments().getInt("id", -1);
            loadDevice(deviceId);
            ((TextView) rootview.findViewById(R.id.start_preview_btn_text))
                    .setText(R.string.device_function_edit_save_and_login);
        }
        switchDeviceType(deviceType);
        livePreviewText = (TextView) rootview.findViewById(R.id.live_preview_text);
        playbackText = (TextView) rootview.findViewById(R.id.play_back_text);
        TextView text_preview = (TextView) rootview.findViewById(R.id.text_preview);
        text_preview.setText(text_preview.getText() + ":");

        TextView text_playback = (TextView) rootview.findViewById(R.id.text_playback);
        text_playback.setText(text_playback.getText() + ":");

        // Index 0 is the main stream and index 1 the extra stream. The stored indices must be 0 or
        // 1, or the label lookups below fail.
        streamNames = new String[]{getString(R.string.dev_stream_main),
                getString(R.string.dev_stream_extra)};
        // One adapter serves both spinners.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, streamNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        previewSpinner.setAdapter(adapter);
        previewSpinner.setSelection(previewStreamIndex);
        livePreviewText.setText(streamNames[previewStreamIndex]);
        playbackSpinner.setAdapter(adapter);
        playbackSpinner.setSelection(playbackStreamIndex);
        playbackText.setText(streamNames[playbackStreamIndex]);

        moveCursorsToEnd();

    }

    /**
     * Success on the cloud path: opens cloud preview for the serial. At page level 4 the pages
     * around this one are closed, and inside AddDeviceActivity_pad the activity is finished before
     * this fragment pops.
     */
    @Override
    public void onDeviceAdded(String mSnCode) {
        dismissProgressDialog();
        Bundle bundle = new Bundle();
        // The preview screen gets "previewType" set to "cloud" and the serial under "deviceSN".
        bundle.putString("previewType", "cloud");
        bundle.putString("deviceSN", mSnCode);

        if(pageLevel == 4){
            new ActionEvent("close_4level_page_action").post();
            if(getActivity() instanceof AddDeviceActivity_pad){
                new BundleEvent("close_device_list_activity").post();
                getActivity().finish();
            }
        }
        getFragmentManager().popBackStack();
        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, bundle);
    }

    /**
     * Opens preview for the given channel ids and closes the level-4 pages as onDeviceAdded does,
     * but leaves this fragment on the back stack. It is called from the worker threads of
     * loginDevice and connectDevice.
     */
    public void showDeviceList(ArrayList<Integer> gIds) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("gIds", gIds);
        if(pageLevel == 4){
            new ActionEvent("close_4level_page_action").post();
            if(getActivity() instanceof AddDeviceActivity_pad){
                new BundleEvent("close_device_list_activity").post();
                getActivity().finish();
            }
        }
        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, bundle);
    }

    /**
     * Entry point for saving: after validateEditInput passes, mode 5 goes through
     * addSmartConfigDevice and every other mode through connectDevice.
     */
    @Override
    public void onSaveClicked() {
        dismissProgressDialog();
        if (validateEditInput()) {
            if (deviceType == 5) {
                addSmartConfigDevice();
            } else {
                connectDevice();
            }
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Request 156 with an OK result reports a finished add. A "back_device_list" value of "true"
     * forwards the extras to preview; otherwise the serial of the DeviceEntity opens cloud
     * preview, and both branches pop this fragment. Any other OK result, such as the scanner
     * started with request 124, is read as a scanned serial.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String back = data.getStringExtra("back_device_list");
                if (back != null && back.equals("true")) {
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    Bundle bundle = data.getExtras();
                    DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, bundle);
                    getFragmentManager().popBackStack();
                } else {
                    // This branch expects a DeviceEntity under "deviceEntity_back".
                    DeviceEntity deviceEntity = (DeviceEntity) data.getSerializableExtra("deviceEntity_back");
                    Intent intent = new Intent();
                    intent.putExtra("previewType", "cloud");
                    intent.putExtra("deviceSN", deviceEntity.getSN());
                    Bundle bundle = new Bundle();
                    bundle.putString("previewType", "cloud");
                    bundle.putString("deviceSN", deviceEntity.getSN());
                    DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, bundle);
                    getFragmentManager().popBackStack();
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // data must not be null here. The scanned text comes from the "result" extra and may
            // be empty.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // A scan always switches to serial mode 0 and sets the port row straight away from the
            // prefix check, without waiting for the one-second debounce.
            switchDeviceType(0);
            if (!TextUtils.isEmpty(scanResult))
                snEdit.setError(null);
            snEdit.setText(scanResult);
            boolean EZ_IP = DeviceInfo.isSerialPrefixValid(scanResult);
            if (EZ_IP) {
                setPortEnabled(true);
            } else {
                setPortEnabled(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image: {
                handleBack();
            }
            break;
            case R.id.pic_scan:

                // The scanner opens only when the camera permission is granted through
                // onGuarantee; a denial or close does nothing.
                HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Intent intent = new Intent(getActivity(), CaptureActivity_pad.class);
                        startActivityForResult(intent, 124);
                    }
                });

                break;
            case R.id.preview_btn:
                if (type.equals("edit")) {
                    if (validateEditInput()) {
                        connectDevice();
                    }
                } else {
                    // An add goes to the cloud presenter only when a session token exists, the
                    // mode takes a serial (0, 4 or 5) and the serial fails
                    // DeviceInfo.isSerialPrefixValid. Everything else is saved and logged in
                    // locally, so with no token even a serial goes the local way. Both presenter
                    // calls get the trimmed serial uppercased with Locale.US.
                    if (!TextUtils.isEmpty(AppSession.getAccountService().getToken()) && (deviceType == 4 || deviceType == 0 || deviceType == 5)
                            && !DeviceInfo.isSerialPrefixValid(snEdit.getText().toString().trim())) {
                        if (validateNewInput()) {
                            showProgressDialog(R.string.common_msg_wait, false);
                            presenter.addDevice(snEdit.getText().toString().trim().toUpperCase(Locale.US), userNameEdit.getText().toString().trim()
                                    , passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), previewStreamIndex, playbackStreamIndex);
                            presenter.queryDevice(snEdit.getText().toString().trim().toUpperCase(Locale.US));
                        }
                    } else {
                        if (validateEditInput()) {
                            connectDevice();
                        }
                    }
                }
                break;
            case R.id.next_btn:
                // Next button of the smart-config mode. It needs Wi-Fi and then makes the same
                // cloud-or-local split as the preview button, except that the cloud branch skips
                // validateNewInput and the local branch uses addSmartConfigDevice.
                if (isWifiConnected()) { // 检查 WIFI
                    if (!TextUtils.isEmpty(AppSession.getAccountService().getToken()) && (deviceType == 4 || deviceType == 0 || deviceType == 5)
                            && !DeviceInfo.isSerialPrefixValid(snEdit.getText().toString().trim())) {
                        showProgressDialog(R.string.common_msg_wait, false);
                        presenter.addDevice(snEdit.getText().toString().trim().toUpperCase(Locale.US), userNameEdit.getText().toString().trim()
                                , passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), previewStreamIndex, playbackStreamIndex);
                        presenter.queryDevice(snEdit.getText().toString().trim().toUpperCase(Locale.US));
                    } else {
                        if (validateEditInput()) {
                            addSmartConfigDevice();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Puts the error marks back before the base class handles the change.
        refreshFieldErrors();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the arguments before the view is built: pageLevel, the presenter with this fragment as
     * its callback, type, and the mode, which defaults to 3. The arguments must be present,
     * because type and deviceType are read from them directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        presenter = new DeviceAddPresenter(this, getActivity());
        type = getArguments().getString("type");
        deviceType = getArguments().getInt("deviceType", 3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the device_edit_pad layout; bindViews looks up its views.
        return inflater.inflate(R.layout.device_edit_pad, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes the connectDevice dialog if it is still showing.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * pageLevel stays 0 when there are no arguments or no "pageLevel" entry.
     */
    protected void initArguments() {
        if(getArguments() != null){
            pageLevel = getArguments().getInt("pageLevel");
        }
    }
}
