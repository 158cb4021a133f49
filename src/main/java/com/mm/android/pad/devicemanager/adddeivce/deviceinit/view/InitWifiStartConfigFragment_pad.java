/*
 * Runs a Wi-Fi provisioning screen that sends a network name, its password and a device serial to
 * the device, then waits for that device to appear on the local network. On resume, showLoading
 * starts a countdown and startConfig. startConfig launches SmartConfigHelper, gives a
 * length-prefixed packet to LinkIPC, and posts this fragment as a Runnable that restarts an
 * INetSDK device search on a one-second tick. Search results arrive through invoke; the first one
 * whose serial matches sends a message to the shared handler, and so does the countdown when it
 * ends. The handler calls stopConfig first, then opens the init screen, the showInitAlready screen
 * or the failure view.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.android.lc.smartConfig.SmartConfigHelper;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.CircleCountDownView;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.SmartConfigHelpDialogFragment_pad;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.logic.utility.DeviceTypeUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

/**
 * The class is its own search callback (invoke), network listener, countdown listener and tick
 * Runnable, so all of these paths read and write the same fields below.
 */
@SuppressLint({"HandlerLeak"})
public class InitWifiStartConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, CB_fSearchDevicesCB, NetworkChangeReceiver.NetworkChangeListener, CircleCountDownView.CountDownListener, Runnable {
    private TextView retryView;
    private TextView errorIconView;
    private View rootView;
    private View configLayout;
    private View errorLayout;
    private EditText passwordEdit;
    private TextView ssidView;
    private View passwordArea;
    private ImageView displayPasswordView;
    private ImageView loadingImage;
    private CircleCountDownView countDownView;
    // Read from the "devsn" argument in initView; it is compared against search results, written
    // into the config packet and passed on as "sn".
    private String deviceSerial;
    // Zero means no search is running; both run and stopConfig stop a nonzero handle before they
    // replace or clear it.
    private long searchHandle = 0;
    // Cleared by startConfig and set by the first matching result in invoke, so later results for
    // the same serial are ignored.
    private boolean deviceFound;
    private DEVICE_NET_INFO_EX deviceInfo;
    private SmartConfigHelper smartConfig;
    private LinkIPC linkIpc;
    private NetworkChangeReceiver networkReceiver;
    // Every message first stops all sending and searching. Code 1 means the device was found with
    // its init bit set, 2 means the countdown ran out, and 3 means the device was found without
    // that bit.
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            InitWifiStartConfigFragment_pad.this.stopConfig();
            switch (msg.what) {
                case 1:
                    FragmentNavigator.showInitFragment(InitWifiStartConfigFragment_pad.this, InitWifiStartConfigFragment_pad.this.deviceInfo, InitWifiStartConfigFragment_pad.this.getArguments().getBoolean("fromAlarmBox", false), InitWifiStartConfigFragment_pad.this.getArguments().getBoolean("fromDoor", false), false, true);
                    break;
                case 2:
                    InitWifiStartConfigFragment_pad.this.showConfigFailed();
                    if (InitWifiStartConfigFragment_pad.this.isVisible()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("add_device_title_intent", InitWifiStartConfigFragment_pad.this.getString(R.string.smartconfig_step1));
                        new ActionEvent("show_init_wifi_start_config_failed_fragment_action", bundle).post();
                    }
                    break;
                case 3:
                    Bundle args = new Bundle();
                    args.putString("sn", InitWifiStartConfigFragment_pad.this.deviceSerial);
                    args.putBoolean("fromAlarmBox", InitWifiStartConfigFragment_pad.this.getArguments().getBoolean("fromAlarmBox", false));
                    args.putBoolean("fromDoor", InitWifiStartConfigFragment_pad.this.getArguments().getBoolean("fromDoor", false));
                    args.putBoolean("isAP", false);
                    FragmentNavigator.showInitAlready(InitWifiStartConfigFragment_pad.this, args);
            }
        }
    };

    // Maps a scan-result capability string to a numeric auth code. WPA2 is tested before WPA, so a
    // mixed string such as "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" takes the WPA2 branch and yields 12. A
    // null or empty string, or one that matches no sub-pattern, stays at 255.
    private int getSecurityType(String capabilities) {
        int nAuthMode = 255;
        if ((capabilities != null) && (capabilities.length() > 0)) {
            capabilities = capabilities.toUpperCase(Locale.US);
            if (capabilities.indexOf("WPA2") != -1) {
                if (capabilities.indexOf("WPA2-PSK-TKIP") != -1) {
                    nAuthMode = 6;
                } else if (capabilities.indexOf("WPA2-PSK-AES") != -1) {
                    nAuthMode = 7;
                } else if (capabilities.indexOf("WPA2-TKIP") != -1) {
                    nAuthMode = 10;
                } else if (capabilities.indexOf("WPA2-AES") != -1) {
                    nAuthMode = 11;
                } else if (capabilities.indexOf("WPA2-PSK-CCMP") != -1) {
                    nAuthMode = 12;
                }
            } else if (capabilities.indexOf("WPA") != -1) {
                if (capabilities.indexOf("WPA-PSK-TKIP") != -1) {
                    nAuthMode = 4;
                } else if (capabilities.indexOf("WPA-PSK-CCMP") != -1) {
                    nAuthMode = 5;
                } else if (capabilities.indexOf("WPA-TKIP") != -1) {
                    nAuthMode = 8;
                } else if (capabilities.indexOf("WPA-CCMP") != -1) {
                    nAuthMode = 9;
                }
            } else if (capabilities.indexOf("WEP") != -1) {
                if (capabilities.indexOf("WEP_Open") != -1) {
                    nAuthMode = 2;
                } else if (capabilities.indexOf("WEP_Shared") != -1) {
                    nAuthMode = 3;
                }
            }
        } else {
            nAuthMode = 255;
        }
        return nAuthMode;
    }

    // getResources needs the fragment to be attached, so the error text is set only when
    // getActivity is non-null. The visibility changes happen regardless.
    private void showConfigFailed() {
        this.passwordArea.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        this.configLayout.setVisibility(View.GONE);
        this.retryView.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            this.errorIconView.setText(getResources().getString(R.string.wifi_config_failed));
        }
    }

    private void showLoading() {
        this.passwordArea.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.GONE);
        this.configLayout.setVisibility(View.VISIBLE);

        ((AnimationDrawable) this.loadingImage.getBackground()).start();
        this.countDownView.startCountDown();
        // Calls from onResume, retry and next all restart sending and the search tick from
        // scratch.
        startConfig();
    }

    private void updateSsid() {
        // On API 27 and above, the user gets a toast when the GPS provider is off. The SSID is
        // still read afterwards.
        if (Build.VERSION.SDK_INT >= 27){
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showToast(R.string.add_device_gps_tips,0);
            }
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            // The platform reports the SSID wrapped in double quotes, so they are stripped before
            // display and comparison.
            String ssid = wifiInfo.getSSID().replaceAll("\"", "");
            this.ssidView.setText(ssid);
        }
    }

    private void startConfig() {
        byte[] SSID = null;
        String ssid = this.getArguments().getString("ssid");
        String ssidPassword = this.getArguments().getString("ssidpwd");
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService("wifi");

        ScanResult wifiCaps = null;
        // Scan results are searched only when the phone is currently connected to the target ssid.
        // Otherwise wifiCaps stays null.
        if ((wifiManager != null) && (wifiManager.getConnectionInfo() != null) && (wifiManager.getConnectionInfo().getSSID() != null) && (wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "").equals(ssid))) {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    if (result.SSID.replaceAll("\"", "").equals(ssid)) {
                        wifiCaps = result;
                        break;
                    }
                }
            }

        }

        // With no matching scan result, the packet carries auth mode 0 and SmartConfigHelper gets
        // an empty capabilities string, unlike the 255 fallback of getSecurityType.
        int nAuthMode = 0;
        String capabilities = "";
        if (wifiCaps != null) {
            nAuthMode = getSecurityType(wifiCaps.capabilities);
            capabilities = wifiCaps.capabilities;
        }

        // Lengths use default-charset byte counts and are cast to a single byte, so a field longer
        // than 127 bytes is stored as a negative value.
        byte nNetKeyInfoLen = (byte) ssid.getBytes().length;
        byte[] szNetKeyInfo = ssid.getBytes();

        // An empty or null password gives a length of 0 and no password bytes in the packet.
        byte nNetKeyLen = (byte) (TextUtils.isEmpty(ssidPassword) ? 0 : ssidPassword.getBytes().length);
        if (!TextUtils.isEmpty(ssidPassword)) {
            SSID = ssidPassword.getBytes();
        }

        byte nDevSNLen = (byte) deviceSerial.getBytes().length;
        byte[] szDevSN = deviceSerial.getBytes();

        // Packet: header byte, auth mode, then length-prefixed SSID, password and device serial
        ByteBuffer buf = ByteBuffer.allocate(255);
        buf.put((byte) 16);
        buf.put((byte) nAuthMode);



        // The whole packet must fit the 255-byte buffer, or put throws BufferOverflowException.
        buf.put(nNetKeyInfoLen);
        buf.put(szNetKeyInfo);

        buf.put(nNetKeyLen);
        if (SSID != null) {
            buf.put(SSID);
        }

        buf.put(nDevSNLen);
        buf.put(szDevSN);

        ((Buffer) buf).flip();
        // flip sets the limit to the bytes written, so the array holds exactly the packet. For
        // example, ssid "Home", password "secret1" and a 10-byte serial give 1+1+1+4+1+7+1+10 = 26
        // bytes.
        byte[] byteNewResult = new byte[buf.limit()];
        buf.get(byteNewResult);

        // This is reset before the tick is posted, so results from the new search can be accepted.
        this.deviceFound = false;

        // Posting this fragment queues run, which starts the first device search at tick 0 while
        // sending begins.
        this.handler.post(this);
        this.smartConfig.start(ssid, ssidPassword, capabilities, this.deviceSerial, getActivity(), this.handler);
        this.linkIpc.native_multi_start(byteNewResult);
    }

    private void stopConfig() {
        // Resetting the tick counter to 0 makes the next run start a fresh search and a full
        // 60-tick cycle.
        this.loadingImage.setTag(Integer.valueOf(0));
        ((AnimationDrawable) this.loadingImage.getBackground()).stop();
        this.loadingImage.clearAnimation();
        this.smartConfig.stop();
        this.linkIpc.native_multi_stop();
        // Removing the pending run stops the one-second tick before the search handle is released,
        // so no new search is started afterwards.
        this.handler.removeCallbacks(this);
        if (this.searchHandle != 0) {
            INetSDK.StopSearchDevices(this.searchHandle);
            this.searchHandle = 0L;
        }
    }

    @Override
    protected void initView(View view) {
        // Called once per inflated root view from onCreateView, so listeners and the LinkIPC and
        // SmartConfigHelper instances are created once per view.
        this.deviceSerial = getArguments().getString("devsn");

        Bundle b = new Bundle();
        b.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        new ActionEvent("show_init_wifi_start_config_fragment_action", b).post();


        view.findViewById(R.id.init_setwifi_go_wifi_config).setOnClickListener(this);
        view.findViewById(R.id.init_wifi_config_help).setOnClickListener(this);
        this.passwordArea = view.findViewById(R.id.wifi_config_password_area);
        this.configLayout = view.findViewById(R.id.config_layout);
        this.errorLayout = view.findViewById(R.id.error_layout);
        this.passwordEdit = ((EditText) view.findViewById(R.id.wifi_config_password));
        this.displayPasswordView = ((ImageView) view.findViewById(R.id.display_password));
        this.loadingImage = ((ImageView) view.findViewById(R.id.loading_image));
        this.ssidView = ((TextView) view.findViewById(R.id.wifi_ssid));
        this.retryView = ((TextView) view.findViewById(R.id.retry));
        this.errorIconView = ((TextView) view.findViewById(R.id.error_icon));
        this.displayPasswordView.setOnClickListener(this);
        this.retryView.setOnClickListener(this);
        view.findViewById(R.id.restart).setOnClickListener(this);
        view.findViewById(R.id.view_help).setOnClickListener(this);
        this.countDownView = ((CircleCountDownView) view.findViewById(R.id.countdown_view));
        this.countDownView.setCountDownListener(this);

        this.linkIpc = new LinkIPC();
        this.smartConfig = new SmartConfigHelper();
    }

    protected void onGoBack() {
        stopConfig();

        // Sending is stopped before leaving so no radio work or search continues after the pop.
        getFragmentManager().popBackStack();
    }

    protected void onBackToModuleSelect() {
        stopConfig();

        // With flag 0, entries above the named one are popped and the named entry stays.
        getFragmentManager().popBackStack("init_device_module_select_flag",0);
    }

    // Unlike the next and retry buttons, this path also rejects an empty password field before
    // loading.
    protected void onNextStep() {
        hideKeyboard();

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.smartconfig_msg_no_wifi), 0);
            return;
        }
        if (this.passwordEdit.getText().toString().length() <= 0) {
            showToast(R.string.smartconfig_hint_ssid_pad, 0);
            return;
        }
        showLoading();
    }

    @Override
    public void onCountDownFinished() {
        // A timeout is reported as message 2, so it goes through the same stopConfig-first handler
        // as a successful find.
        this.handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public void onCountDownStart() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX info) {
        // Only the first result whose serial matches acts, and it reports through the handler
        // rather than touching views here. The device's serial is upper-cased, while deviceSerial
        // is compared as given.
        if (!this.deviceFound) {
            String serial = DeviceTypeUtils.bytesToString(info.szSerialNo);
            if (this.deviceSerial.equals(serial.toUpperCase())) {
                this.deviceFound = true;
                byte[] content = ChannelMaskUtils.toBitArray(info.byInitStatus);
                // Only the last element of the bit array from byInitStatus is checked. A value of
                // 1 sends message 1 with the stored info; any other value sends message 3.
                if (content[content.length - 1] != 0x01) {
                    Message msg = this.handler.obtainMessage(3, Byte.valueOf(content[content.length - 1]));
                    this.handler.sendMessage(msg);
                } else {
                    this.deviceInfo = info;
                    this.handler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onNetworkChanged() {
        if (getActivity() != null) {
            // updateSsid touches views, so the change is applied on the UI thread, and only while
            // the fragment is attached.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    InitWifiStartConfigFragment_pad.this.updateSsid();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_config_next:
            // Both buttons re-post the title event after loading starts, so the header returns
            // from the failure state to step one.
            case R.id.retry:
                hideKeyboard();

                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.smartconfig_msg_no_wifi), 0);
                    return;
                }

                showLoading();
                Bundle b = new Bundle();
                b.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
                new ActionEvent("show_init_wifi_start_config_fragment_action", b).post();
                break;
            case R.id.display_password:
                // The cursor position is read before the transformation method is swapped and
                // restored afterwards.
                int index = this.passwordEdit.getSelectionStart();
                if (this.displayPasswordView.isSelected()) {
                    this.displayPasswordView.setSelected(false);
                    this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    this.displayPasswordView.setSelected(true);
                    this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                Selection.setSelection(this.passwordEdit.getText(), index);
                break;
            case R.id.view_help:
                SmartConfigHelpDialogFragment_pad dialog = new SmartConfigHelpDialogFragment_pad();
                dialog.show(getChildFragmentManager(), "");
                break;
            case R.id.restart:
                // Pops back to, but not past, the entry tagged "init_device_edit_flag".
                getFragmentManager().popBackStack("init_device_edit_flag",0);
                break;
            case R.id.init_setwifi_go_wifi_config:
                // Opens the system Wi-Fi settings; on return, onResume refreshes the SSID and
                // restarts loading.
                startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 99);
                break;
            case R.id.init_wifi_config_help:
                InitWifi5GTipsDialogFragment_pad initWifi5GTipsDialog = new InitWifi5GTipsDialogFragment_pad();
                initWifi5GTipsDialog.show(getChildFragmentManager(),"");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // isDataLoaded is inherited from the base fragment and is cleared on each view creation.
        isDataLoaded = false;

        // A retained root view is detached from its old parent and reused, so initView and
        // initListener run only on the first creation and the receiver is registered once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.device_init_wifi_start_config_pad, container, false);
            initView(rootView);
            initListener();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // The receiver registered in initListener is released only while an activity is available,
        // and its listener is cleared so it stops calling back into this fragment.
        stopConfig();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(this.networkReceiver);
            this.networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);

        // Each action is handled only when its bundle flag names this fragment's action string, so
        // events meant for other steps are ignored.
        if (event instanceof ActionEvent2) {
            if (("go_next_action".equals(event.getAction())) &&
                    ("show_init_wifi_start_config_fragment_action".equals(((ActionEvent2) event).getBundle().getString("go_next_fragment_flag")))) {
                onNextStep();
            }

            if (("title_second_close_action".equals(event.getAction())) &&
                    ("show_init_wifi_start_config_fragment_action".equals(((ActionEvent2) event).getBundle().getString("title_second_close_action_flag")))) {
                onBackToModuleSelect();
            }

            if (("go_back_action".equals(event.getAction())) &&
                    ("show_init_wifi_start_config_fragment_action".equals(((ActionEvent2) event).getBundle().getString("go_back_flag")))) {
                onGoBack();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entering or returning to the screen always starts a new configuration run after the
        // shown SSID is refreshed.
        updateSsid();
        showLoading();
    }

    @Override
    public void onPause() {
        // Pausing stops sending, the tick and any search, so a later resume starts over from tick
        // 0.
        stopConfig();
        super.onPause();
    }

    @Override
    protected void initListener() {
        // Listens for connectivity changes so the shown SSID follows the phone's current network.
        this.networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(this.networkReceiver, intentFilter);
        this.networkReceiver.setListener(this);
    }

    @Override
    public void run() {
        // The tick count lives in the loading image's tag, so stopConfig can reset it.
        int value = 0;
        if (this.loadingImage.getTag() != null) {
            value = (int) this.loadingImage.getTag();
        }
        // Restart the device search every 5 ticks, ticking once a second until 60
        if (value % 5 == 0) {
            // Searches start at ticks 0, 5, …, 60, which is 13 in one cycle. The run at tick 60
            // does not reschedule, and its search stays open until stopConfig.
            if (this.searchHandle != 0L) {
                INetSDK.StopSearchDevices(this.searchHandle);
                this.searchHandle = 0L;
            }
            this.searchHandle = INetSDK.StartSearchDevices(this);
        }
        if (value != 60) {
            value++;
            this.loadingImage.setTag(Integer.valueOf(value));
            this.handler.postDelayed(this, 1000L);
        }
    }
}
