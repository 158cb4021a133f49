/*
 * Fills a form from the arguments or, for an edit, from the stored station, validates it, then
 * saves and logs in on a worker thread. The mode in deviceType decides which rows show and whether
 * the address comes from the serial entry (upper-cased, fixed port) or from the address and port
 * entries. connectDevice stores a new station and its channel before login and removes them again
 * if login fails; an edit is written to DeviceManager only after login succeeds. Results return to
 * the UI thread through runOnPage, which clears the connecting flag before the next step runs.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.remote.channel.ChannelNameQuery;
import com.mm.data.CameraDevice;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Adds or edits a door station (strategy 1) by hand. Arguments: "type" ("add" or "edit"),
 * "deviceType" (0 serial, 3 address and port, 5 smart config with the serial in "devSN"), "p2p"
 * and "pwd" to prefill the serial and password, "isDB" for a doorbell, "pageLevel" (4 when shown
 * over the main screen), and for edits "id" and "name". The station is saved, logged in and its
 * channel named; a new one then opens in the door page, an edited one returns.
 */
public class DeviceDoorDetailFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to the scan page started from the scan button.
     */
    private static final int REQUEST_SCAN = 124;
    /**
     * Filled in for new stations, and used as the port whenever the mode reaches the station by
     * serial.
     */
    private static final String DEFAULT_PORT = "37777";

    private String type;
    /**
     * Connection mode; defaults to 3 when the argument is missing, and for an edit is read back
     * from the station's channel number field, where connectDevice stores it.
     */
    private int deviceType;
    private int pageLevel;
    private boolean doorbell;
    /** The saved station, -1 until one is saved. */
    private int deviceId = -1;
    /** The saved name and address, which the duplicate checks let pass unchanged. */
    private String savedName, savedAddress, savedPort;
    /**
     * Set while a save and login is running so repeated taps start no second thread; runOnPage
     * clears it.
     */
    private boolean connecting;

    private View snRow, addressRow, portRow;
    private ClearPasswordEditText nameEdit, addressEdit, snEdit, portEdit, userNameEdit, passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getString("type", "add");
        deviceType = args.getInt("deviceType", 3);
        // Defaults to 0 when absent, so openDoor then closes no pages.
        pageLevel = args.getInt("pageLevel");
        doorbell = args.getBoolean("isDB", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_edit_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(this);
        // The back arrow shows only when "from" is "deviceFunction".
        back.setVisibility("deviceFunction".equals(args.getString("from")) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.title_right_image).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.pic_scan).setOnClickListener(this);
        view.findViewById(R.id.preview_btn).setOnClickListener(this);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        view.findViewById(R.id.live_preview_row).setVisibility(View.GONE);
        view.findViewById(R.id.playback_row).setVisibility(View.GONE);
        snRow = view.findViewById(R.id.sn_row);
        addressRow = view.findViewById(R.id.address_row);
        portRow = view.findViewById(R.id.port_row);
        nameEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_name);
        addressEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_address);
        snEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_sn);
        portEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_port);
        userNameEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_user_name);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.device_edit_password);
        nameEdit.setNeedEye(false);
        addressEdit.setNeedEye(false);
        snEdit.setNeedEye(false);
        portEdit.setNeedEye(false);
        userNameEdit.setNeedEye(false);
        passwordEdit.setNeedEye(true);

        if ("edit".equals(type)) {
            // If no station has this id, the entries stay empty and the mode stays as passed in.
            deviceId = args.getInt("id", -1);
            DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (device != null) {
                deviceType = device.getChannelNo();
                doorbell = device instanceof CameraDevice && ((CameraDevice) device).getCameraType() == 1;
                savedName = device.getDeviceName();
                savedAddress = device.getIp();
                savedPort = device.getPort();
                nameEdit.setText(device.getDeviceName());
                // Serial and address share the station's ip field, so both entries get it and the
                // mode decides which one is read.
                snEdit.setText(device.getIp());
                addressEdit.setText(device.getIp());
                portEdit.setText(device.getPort());
                userNameEdit.setText(device.getUsername());
                passwordEdit.setText(device.getPassword());
            }
            ((TextView) view.findViewById(R.id.start_preview_btn_text)).setText(R.string.device_function_edit_save_and_login);
        } else {
            // Defaults for a new station; devSN is applied after p2p, so when both are given devSN
            // wins.
            userNameEdit.setText("admin");
            portEdit.setText(DEFAULT_PORT);
            if (args.getString("p2p") != null) {
                snEdit.setText(args.getString("p2p"));
            }
            if (args.getString("devSN") != null) {
                snEdit.setText(args.getString("devSN"));
            }
            if (args.getString("pwd") != null) {
                passwordEdit.setText(args.getString("pwd"));
            }
        }
        boolean serial = usesSerial();
        // Mode 5 hides the serial row as well, since its serial arrives in devSN rather than being
        // typed.
        snRow.setVisibility(serial && deviceType != 5 ? View.VISIBLE : View.GONE);
        addressRow.setVisibility(serial ? View.GONE : View.VISIBLE);
        portRow.setVisibility(serial ? View.GONE : View.VISIBLE);
        String modeTitle = getString(deviceType == 5 ? R.string.dev_type_smart_cinfig : serial ? R.string.p_to_p : R.string.ip_domian);
        ((TextView) view.findViewById(R.id.register_mode_text)).setText(modeTitle);
        String name = args.getString("name");
        ((TextView) view.findViewById(R.id.title_center)).setText(name != null ? name : getString(R.string.door_add_title));
        // Mode 5 goes on with the next button, the others with the preview button; both run the
        // same validate and connect path.
        view.findViewById(R.id.preview_btn).setVisibility(deviceType == 5 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.next_btn).setVisibility(deviceType == 5 ? View.VISIBLE : View.GONE);
    }

    /** Modes 0, 4 and 5 reach the station by its serial, the others by address and port. */
    private boolean usesSerial() {
        return deviceType == 0 || deviceType == 4 || deviceType == 5;
    }

    private String addressText() {
        // Serials are compared and stored upper-cased, so abc123 and ABC123 count as the same
        // station.
        return usesSerial() ? snEdit.getText().toString().trim().toUpperCase(Locale.US)
                : addressEdit.getText().toString().trim();
    }

    private String portText() {
        // In serial modes the port entry is hidden and its text ignored.
        return usesSerial() ? DEFAULT_PORT : portEdit.getText().toString().trim();
    }

    /**
     * Checks the form in order: name (1 to 80 valid characters, not used by another station),
     * address or serial, port (1 to 65535), the station not yet added at that address and port,
     * user name, password (at most 32 bytes). The first failure is shown and focused.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            return fail(R.string.dev_msg_name_null, nameEdit);
        }
        if (!CommonUtility.isNameValid(name)) {
            return fail(R.string.common_name_invalid, nameEdit);
        }
        if (name.length() > 80) {
            return fail(R.string.remote_chn_chn_name_too_long, nameEdit);
        }
        // Keeping the saved name skips the lookup, so an edit that keeps its name is not rejected
        // as a duplicate of itself.
        if (!name.equals(savedName) && DeviceManager.getInstance().isNameExists(name, 1)) {
            return fail(R.string.dev_msg_dev_exsit, nameEdit);
        }
        ClearPasswordEditText addressField = usesSerial() ? snEdit : addressEdit;
        if (addressText().length() == 0) {
            return fail(usesSerial() ? R.string.dev_msg_sn_null : R.string.dev_msg_ip_null, addressField);
        }
        // In serial modes portText is 37777, so this check and the range check always pass there.
        if (portText().length() == 0) {
            return fail(R.string.dev_msg_port_null, portEdit);
        }
        int port;
        // Text that is not a number or is too large for an int becomes -1 and fails below; 70000
        // parses but fails as above 65535.
        try {
            port = Integer.parseInt(portText());
        } catch (NumberFormatException e) {
            port = -1;
        }
        if (port <= 0 || port > 65535) {
            return fail(R.string.dev_msg_port_invalid, portEdit);
        }
        // An edit that keeps both address and port skips the lookup; changing either one triggers
        // it.
        boolean unchanged = addressText().equals(savedAddress) && portText().equals(savedPort);
        if (!unchanged && DeviceManager.getInstance().isDeviceExists(addressText(), portText(), 1)) {
            return fail(R.string.dev_msg_dev_exsit, addressField);
        }
        String user = userNameEdit.getText().toString().trim();
        if (user.length() == 0) {
            return fail(R.string.dev_msg_username_null, userNameEdit);
        }
        if (!CommonUtility.isNameValid(user)) {
            return fail(R.string.dev_msg_username_invalid, userNameEdit);
        }
        // The limit counts UTF-8 bytes, not characters: 32 ASCII characters pass, 11 three-byte
        // characters (33 bytes) fail.
        if (passwordEdit.getText().toString().trim().getBytes(Charset.forName("UTF-8")).length > 32) {
            return fail(R.string.dev_msg_password_invalid, passwordEdit);
        }
        return true;
    }

    private boolean fail(int message, View field) {
        showToast(message, 0);
        field.requestFocus();
        return false;
    }

    /** Saves the station (a new one with one channel), logs in, names the channel and moves on. */
    private void connectDevice() {
        // Ignores taps while an earlier attempt is still running.
        if (connecting) {
            return;
        }
        connecting = true;
        showProgressDialog(R.string.common_msg_connecting, false);
        // deviceId is -1 only until the first successful add; after one, another press edits that
        // station instead of adding a second.
        final boolean adding = deviceId == -1;
        final CameraDevice device = adding ? new CameraDevice() : (CameraDevice) DeviceManager.getInstance().getDeviceById(deviceId);
        if (adding) {
            // A random UUID gives each new station a serial number of its own.
            device.setSerialNumber(UUID.randomUUID().toString());
            device.setStrategy(1);
            device.setPreviewType(1);
            device.setPlaybackType(2);
        }
        device.setDeviceName(nameEdit.getText().toString().trim());
        device.setIp(addressText());
        device.setPort(portText());
        device.setUsername(userNameEdit.getText().toString().trim());
        device.setPassword(passwordEdit.getText().toString().trim());
        // The mode is kept in the channel number field; initView reads it back from there for an
        // edit.
        device.setChannelNo(deviceType);
        device.setCameraType(doorbell ? 1 : 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (adding) {
                    // The station and one placeholder channel are stored before login; the id is
                    // allocated after addDevice and then set on the station object.
                    DeviceManager.getInstance().addDevice(device);
                    deviceId = ChannelIdManager.getInstance().allocateId("devices");
                    device.setDeviceId(deviceId);
                    ChannelManager.getInstance().addChannel(deviceId, 1, getString(R.string.remote_chn_num));
                } else {
                    // For an edit, deleteDevice is called on the login manager before logging in
                    // again with the changed fields.
                    DeviceLoginManager.getInstance().deleteDevice(deviceId);
                }
                final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                // A handle of 0 counts as a failed login: a new station and its channel are
                // removed and deviceId returns to -1, so the next press adds afresh; for an edit
                // nothing is written to DeviceManager.
                if (handle.handle == 0) {
                    if (adding) {
                        ChannelManager.getInstance().removeChannels(deviceId);
                        DeviceManager.getInstance().removeDevice(deviceId);
                        deviceId = -1;
                    }
                    runOnPage(new Runnable() {
                        @Override
                        public void run() {
                            showLoginError(handle);
                        }
                    });
                    return;
                }
                List<String> names = new ArrayList<String>();
                // The queried names replace the placeholder only when the query returns 0 and
                // yields at least one name; otherwise the stored names stay.
                if (ChannelNameQuery.getInstance().queryChannelNames(handle, -1, names) == 0 && !names.isEmpty()) {
                    ChannelManager.getInstance().resetChannels(deviceId, names.toArray(new String[names.size()]));
                }
                if (!adding) {
                    DeviceManager.getInstance().updateDevice(device);
                }
                runOnPage(new Runnable() {
                    @Override
                    public void run() {
                        // After an add the page turns into an edit of the saved station, so a
                        // later save checks duplicates against these values.
                        if (adding) {
                            type = "edit";
                            savedName = device.getDeviceName();
                            savedAddress = device.getIp();
                            savedPort = device.getPort();
                            openDoor();
                        } else {
                            // An edit tells other pages to reload local device info, then closes
                            // this page.
                            new ActionEvent("modify_local_device_info_action").post();
                            getFragmentManager().popBackStack();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The step is skipped when the fragment is detached, checked both before posting and again on
     * the UI thread, since the page can close while the worker runs.
     */
    private void runOnPage(final Runnable step) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                dismissProgressDialog();
                if (getActivity() != null) {
                    step.run();
                }
            }
        });
    }

    /** Wrong user or password shows the attempts left (1 to 5), a locked account its own text. */
    private void showLoginError(LoginHandle handle) {
        String message;
        // The first group shows the attempts left when the handle reports 1 to 5, otherwise the
        // generic message; the second group shows the lock text; any other code gets only a toast,
        // with no dialog.
        switch (handle.errorCode) {
            case -2147483548:
            case -2147483547:
            case -2147483531:
            case 201:
            case 202:
            case 217:
                // leftLogTimes is passed twice so the format string can use it in two places.
                message = handle.leftLogTimes > 0 && handle.leftLogTimes <= 5
                        ? String.format(getString(R.string.device_add_login_error_count), handle.leftLogTimes, handle.leftLogTimes)
                        : ErrorMessages.getErrorMessage(handle.errorCode, getActivity());
                break;
            case -2147483544:
            case 205:
                message = getString(R.string.device_add_lock_tag);
                break;
            default:
                showToast(ErrorMessages.getErrorMessage(handle.errorCode, getActivity()), 0);
                return;
        }
        new CommonAlertDialog.Builder(getActivity()).setMessage(message)
                .setNegativeButton(R.string.device_add_kown_tag, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /** Opens the new station in the door page, closing the add screens it was added from. */
    private void openDoor() {
        // Level 4 closes the fourth-level pages and, when hosted in AddDeviceActivity_pad, also
        // closes the device list activity and finishes this one, before the door page opens.
        if (pageLevel == 4) {
            new ActionEvent("close_4level_page_action").post();
            if (getActivity() instanceof AddDeviceActivity_pad) {
                new BundleEvent("close_device_list_activity").post();
                getActivity().finish();
            }
        }
        Bundle bundle = new Bundle();
        // The door page receives the id that connectDevice set on the saved station.
        bundle.putInt("gIds", deviceId);
        bundle.putString("DeviceType", "Door");
        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.door, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                getFragmentManager().popBackStack();
                break;
            case R.id.pic_scan:
                startActivityForResult(new Intent(getActivity(), CaptureActivity_pad.class), REQUEST_SCAN);
                break;
            case R.id.preview_btn:
            case R.id.next_btn:
                if (validateInput()) {
                    connectDevice();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            // Only a non-empty serial parsed from the scan result replaces the entry and clears
            // its error.
            String serial = AlarmBoxManager.parseSerial(data.getStringExtra("result"));
            if (!TextUtils.isEmpty(serial)) {
                snEdit.setError(null);
                snEdit.setText(serial);
            }
        }
    }
}
