/*
 * Takes a device serial number, either filled in from a scan or typed, and decides how to
 * initialize the device when the title bar's next action arrives. AP mode goes to the AP guide.
 * Wi-Fi mode goes to Wi-Fi configuration, after a location permission on newer Android. Otherwise
 * the screen searches the local network through the SDK for a device with that serial. The search
 * runs as a once-per-second Runnable posted to the handler, the SDK callback invoke reports
 * devices, and the handler turns each outcome into navigation or a dialog. stopSearch is where the
 * search ends and the progress dialog closes.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.logic.utility.DeviceTypeUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class InitEditFragment_pad extends BaseMvpFragment implements
        CB_fSearchDevicesCB, Runnable {

    /**
     * Set only when a matching device is handed to the init screen; run checks it and stops
     * rescheduling itself.
     */
    private boolean searchDone = false;
    private boolean isAp;

    /**
     * Holds the match that message 1 passes to the init screen; invoke sets it before posting that
     * message.
     */
    private DEVICE_NET_INFO_EX searchedDevice;
    private ClearPasswordEditText snEdit;

    /**
     * 0 means no SDK search is running; any other value is the handle needed to stop the search.
     */
    private long searchHandle = 0;

    /**
     * Counts the one-second ticks of the current search, from 0 up to 60.
     */
    private int searchTicks;
    /**
     * Makes invoke act only on the first matching device in each search; checkAndProceed resets
     * it.
     */
    private boolean found;

    /**
     * No arguments are set here, yet initView, the handler and checkAndProceed all read
     * getArguments(). A bundle must therefore be attached before the view is built.
     */
    public static Fragment newInstance() {
        Fragment fragment = new InitEditFragment_pad();
        return fragment;
    }

    /**
     * Message 1 means a match whose last init-status bit is 1, message 2 means the search timed
     * out, and message 3 means a match with any other last bit. Every message first stops the
     * search and closes the progress dialog. The no-argument Handler constructor ties it to the
     * looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            stopSearch();

            switch (msg.what) {
                case 1:
                    searchDone = true;

                    FragmentNavigator.showInitFragment(InitEditFragment_pad.this,
                            searchedDevice, getArguments().getBoolean(
                                    "fromAlarmBox", false), getArguments()
                                    .getBoolean("fromDoor", false), false, false
                    );
                    break;
                case 2:
                    CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.init_device_not_search_tips).setPositiveButton(
                            R.string.common_button_know, null).show();
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    // The serial is read again from the edit field, upper-cased.
                    bundle.putString("sn", getSerialNumber());
                    bundle.putBoolean("fromAlarmBox", getArguments().getBoolean(
                            "fromAlarmBox", false));
                    bundle.putBoolean("fromDoor",
                            getArguments().getBoolean("fromDoor", false));
                    bundle.putBoolean("isWifi",
                            getArguments().getBoolean("isWifi", false));
                    // isAP is always false in this bundle, whatever this screen's own argument
                    // was.
                    bundle.putBoolean("isAP", false);
                    FragmentNavigator.showInitAlready(InitEditFragment_pad.this, bundle);
                    break;
                default:
                    break;
            }

        }

        ;

    };

    private String getSerialNumber() {
        // Upper-casing lets a lower-case entry match the device serial, which invoke also
        // upper-cases before comparing.
        return snEdit.getText().toString().toUpperCase();
    }

    private void stopSearch() {
        dismissProgressDialog();

        // The pending tick is removed before the SDK search stops, so no queued run can start a
        // new search afterwards.
        handler.removeCallbacks(this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(View contentView) {

        Bundle bundle = new Bundle();
        bundle.putString("add_device_title_intent",getString(R.string.device_sn));
        bundle.putString("add_device_title_right_text_intent",getString(R.string.smartconfig_next));
        new ActionEvent("show_init_edit_fragment_action",bundle).post();

        isAp = getArguments().getBoolean("isAP");
        snEdit = contentView.findViewById(R.id.enter_code);
        snEdit.setNeedEye(false);
        String scanResult = getArguments().getString("result");
        // A null, empty or over-30-character result leaves the field empty and editable, as
        // happens when the manual-entry button passes "". A usable result is filled in with the
        // cursor at its end, and the field is locked.
        if (scanResult == null || scanResult.length() <= 0
                || scanResult.length() > 30)
            return;
        snEdit.setText(scanResult);
        snEdit.setSelection(scanResult.length());
        snEdit.setEnabled(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_init_sn_edit_pad,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Keeps the progress dialog and the LAN search from outliving the view.
        stopSearch();
        // Also drops any queued messages 1 to 3, so no navigation or dialog fires after the view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * The SDK search calls this once for each device it reports, so it can run many times per
     * search and again after each restart. Matches are handed to the handler as messages rather
     * than acted on here.
     */
    public void invoke(DEVICE_NET_INFO_EX deviceInfo) {
        try {
            // The MAC bytes are decoded as UTF-8 and trimmed only for logging.
            LogHelper.i("info","mm="+new String(deviceInfo.szMac,"UTF-8").trim(),null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!found) {
            String serialNumber = DeviceTypeUtils
                    .bytesToString(deviceInfo.szSerialNo);
            if (getSerialNumber().equals(serialNumber.toUpperCase())) {
                found = true;
                // byInitStatus is split into bits, and only the last element decides the path. A
                // value of 1 stores the device and sends message 1 for the init screen; any other
                // value sends message 3 for the already-initialized screen.
                byte[] tmpByte = ChannelMaskUtils.toBitArray(deviceInfo.byInitStatus);
                if (tmpByte[tmpByte.length - 1] != 1) {
                    Message message = handler.obtainMessage(3, tmpByte[tmpByte.length - 1]);
                    handler.sendMessage(message);
                    return;
                }
                searchedDevice = deviceInfo;
                handler.obtainMessage(1).sendToTarget();
            }
        }
    }

    @Override
    public void run() {
        if (searchDone)
            return;

        // The SDK search is restarted at ticks 0, 5, 10 and so on. A search therefore starts at
        // once and is renewed about every five seconds.
        if (searchTicks % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }
        // Tick 0 runs at once and each later tick one second after the previous one, so reaching
        // 60 takes about a minute. At that point message 2 is sent instead of another tick.
        if (searchTicks == 60) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            searchTicks++;
            handler.postDelayed(this, 1000);
        }
    }

    protected void checkAndProceed() {
        final String serialNumber = getSerialNumber();
        // An empty serial asks for input, 1 to 7 characters report a serial that does not exist,
        // and 8 or more continue, but only with Wi-Fi connected.
        if (serialNumber.length() == 0) {
            showToast(getResources().getString(
                            R.string.add_device_input_sn), Toast.LENGTH_SHORT);
        } else if (serialNumber.length() < 8) {
            showToast(getResources().getString(
                            R.string.device_sn_not_exist), Toast.LENGTH_SHORT);
        } else {
            if (!NetworkUtils.isWifiConnected(getActivity())) {
                showToast(getResources().getString(R.string.smartconfig_msg_no_wifi), Toast.LENGTH_SHORT);
                return;
            }
            Bundle arguments = getArguments();
            boolean isWifi = arguments.getBoolean("isWifi", false);
            // isAp is checked before isWifi, so AP mode wins when both flags are set.
            if (isAp) {
                // The arguments bundle is changed in place to carry the typed serial, then passed
                // on whole.
                arguments.putString("result", serialNumber);
                FragmentNavigator.showInitAPStep1Guide(this, arguments);
            } else if (isWifi) {
                // From API level 27, Wi-Fi configuration waits for the fine location permission.
                // Only onGuarantee moves on; denying or closing the prompt leaves the user on this
                // screen.
                if (Build.VERSION.SDK_INT >= 27) {
                    PermissionCallback wackCallback = new PermissionCallback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onDeny(String permissionName, int permissionIntent) {

                        }

                        @Override
                        public void onGuarantee(String permissionName, int permissionIntent) {
                            FragmentNavigator.showInitWifiConfig(InitEditFragment_pad.this, serialNumber,
                                    getArguments().getBoolean("fromAlarmBox",
                                            false), getArguments()
                                            .getBoolean("fromDoor", false));
                        }
                    };
                    HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, wackCallback);
                } else {
                    FragmentNavigator.showInitWifiConfig(this, serialNumber,
                            getArguments().getBoolean("fromAlarmBox", false), getArguments()
                                    .getBoolean("fromDoor", false));
                }
            } else {
                showProgressDialog(getResources().getString(
                        R.string.device_init_searching), false);
                // Resets the per-search state, so each new next action starts a fresh 60-tick
                // search.
                searchTicks = 0;
                found = false;
                handler.post(this);
            }
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent2){
            // Reacts only to the next action whose flag names the title action this screen posted
            // in initView.
            if( "go_next_action".equals(event.getAction())
                    && "show_init_edit_fragment_action".equals(((ActionEvent2) event).getBundle().getString("go_next_fragment_flag"))){
                checkAndProceed();
            }
        }
    }
}
