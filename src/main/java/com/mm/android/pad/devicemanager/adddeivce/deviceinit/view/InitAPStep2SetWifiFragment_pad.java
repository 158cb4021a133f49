/*
 * Second step of access-point setup. It shows the phone's current Wi-Fi name, lets the user open
 * the system Wi-Fi settings, and on the header's next action searches the local network through
 * NetSDK for the device whose serial number came in the "result" argument. run polls once a second
 * on the handler, restarting the SDK search every five ticks and timing out at ten. invoke
 * receives each discovered device and reports a match back as a handler message, which opens the
 * init page, a timeout dialog or the already-initialized page. A connectivity receiver registered
 * in initData keeps the shown Wi-Fi name current and is unregistered in onDestroy.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.logic.utility.DeviceTypeUtils;

public class InitAPStep2SetWifiFragment_pad extends BaseMvpFragment implements View.OnClickListener,
        CB_fSearchDevicesCB, NetworkChangeReceiver.NetworkChangeListener, Runnable {

    /**
     * Handle of the running SDK search; 0 means none, and every stop path checks it before calling
     * StopSearchDevices.
     */
    private long searchHandle = 0;
    /**
     * Once true, run no longer reschedules itself. It is set when the device is found or already
     * initialized, and when the fragment is destroyed.
     */
    private boolean searchStopped = false;
    private boolean fromAlarmBox = false;
    private NetworkChangeReceiver networkReceiver;
    private String ssid;
    private TextView wifiText;
    private boolean fromDoor = false;
    /**
     * Set by invoke only for a matching device that still needs initialization, then handed to the
     * init page.
     */
    private DEVICE_NET_INFO_EX deviceInfo;


    public static Fragment newInstance() {
        return new InitAPStep2SetWifiFragment_pad();
    }

    private void initWifiState() {
        updateCurrentWifi();
    }

    /**
     * Reads the SSID from WifiManager and strips the surrounding quotes, so a reported "Home" in
     * quotes shows as Home. A null connection info or "<unknown ssid>" becomes an empty ssid,
     * which shows the no-Wi-Fi text.
     */
    private void updateCurrentWifi() {
        if (((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
            wifiText.setText(getString(R.string.device_soft_ap_step2_no_wifi_state));
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
        } else {
            ssid = "";
        }
        if (ssid.equals("<unknown ssid>")) { //无法获取ssid时按未连接处理
            ssid = "";
        }
        if ("".equals(ssid)) {
            wifiText.setText(getString(R.string.device_soft_ap_step2_no_wifi_state));
        } else {
            wifiText.setText(ssid);
        }
    }

    @Override
    protected void initView(View v) {
        fromAlarmBox = getArguments().getBoolean("fromAlarmBox", false);
        fromDoor = getArguments().getBoolean("fromDoor", false);
        // The scanned serial number. invoke compares it with each found serial after upper-casing
        // the latter, so it only matches when this argument is itself upper case.
        serialNo = getArguments().getString("result");

        // 1/2页面，添加设备 ②设置WIFI网络，头部
        Bundle title = new Bundle();
        title.putString("add_device_title_intent", getString(R.string.device_soft_ap_config));
        title.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
        // As in step 1, the header sends this action string back as the flag that onMessageEvent
        // checks.
        new ActionEvent("show_init_ap_step2_fragment_action", title).post();
        //前往WIFI设置
        v.findViewById(R.id.deivce_init_ap_step2_setwifi_go_wifi_config).setOnClickListener(this);
        //wifi名字标题
        wifiText = (TextView) v.findViewById(R.id.deivce_init_ap_step2_setwifi_current_wifi);

        ImageView hotspotImage = (ImageView) v.findViewById(R.id.alarmbox_step2_hotspot);
        //需要切换成vto的信息的，采取VTO动图
        if (!fromAlarmBox) {
            hotspotImage.setImageResource(R.drawable.hd_vto_body_vto_hotspot);
        }
        //其他公共部分初始化
        initWifiState();
    }

    /**
     * With an empty ssid this only shows a toast. Otherwise it resets the tick counter and found
     * flag, so a repeated press starts a fresh ten-second search, and runs the first tick at once.
     */
    protected void startSearch() {
        if ("".equals(ssid)) {
            showToast(R.string.device_soft_ap_step2_no_wifi, 0);
        } else {
            showProgressDialog(getResources().getString(R.string.device_init_searching), false);
            searchCount = 0;
            deviceFound = false;
            handler.post(this);
        }
    }

    /**
     * The handler is created on the thread that builds the fragment, so run and the message cases
     * execute there and may touch views. Every message first closes the searching dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case 1: // 搜索到了
                    // Stops further ticks and the SDK search before moving to the init page with
                    // the stored deviceInfo.
                    searchStopped = true;
                    if (searchHandle != 0) {
                        INetSDK.StopSearchDevices(searchHandle);
                    }
                    FragmentNavigator.showInitFragment(InitAPStep2SetWifiFragment_pad.this, deviceInfo, fromAlarmBox, fromDoor, true, false);
                    break;
                case 2: // 搜索超时
                    // The timeout message can arrive after the user has left the page, so the
                    // dialog is shown only while the fragment is attached and visible.
                    if (getActivity() != null && isVisible()) {
                        (new CommonAlertDialog.Builder(getActivity()))
                                .setMessage(R.string.init_device_not_search_ap_tips)
                                .setPositiveButton(R.string.common_button_know, null)
                                .show();
                    }
                    break;
                case 3: // 已经初始化了
                    searchStopped = true;
                    if (searchHandle != 0) {
                        INetSDK.StopSearchDevices(searchHandle);
                        searchHandle = 0;
                    }
                    // The already-initialized page reads sn, the two source flags and isAP from
                    // this bundle to decide what its button does.
                    Bundle bundle = new Bundle();
                    bundle.putString("sn", serialNo);
                    bundle.putBoolean("fromAlarmBox", fromAlarmBox);
                    bundle.putBoolean("fromDoor", fromDoor);
                    bundle.putBoolean("isAP", true);
                    FragmentNavigator.showInitAlready(InitAPStep2SetWifiFragment_pad.this, bundle);
            }
        }

    };

    @Override
    protected void initPresenter() {

    }

    private String serialNo;

    private boolean deviceFound;
    private int searchCount;


    /**
     * SDK callback for each device found. deviceFound makes only the first matching serial count,
     * so later reports from the same or a restarted search are ignored.
     */
    @Override
    public void invoke(DEVICE_NET_INFO_EX device_net_info_ex) {
        if (!deviceFound) {
            String sn = DeviceTypeUtils.bytesToString(device_net_info_ex.szSerialNo);
            if (serialNo.equals(sn.toUpperCase())) {
                deviceFound = true;
                byte[] initStatus = ChannelMaskUtils.toBitArray(device_net_info_ex.byInitStatus);
                // The last entry of the bit array built from byInitStatus decides the case. Any
                // value other than 1 is treated as already initialized (message 3); a value of 1
                // means the device still needs initialization (message 1).
                if (initStatus[initStatus.length - 1] != 1) {//设备已初始化
                    Message msg = handler.obtainMessage(3, initStatus[initStatus.length - 1]);
                    handler.sendMessage(msg);
                } else {
                    deviceInfo = device_net_info_ex;
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onNetworkChanged() {
        if (getActivity() != null) {
            // The receiver callback moves to the UI thread because updateCurrentWifi writes to
            // wifiText.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCurrentWifi();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtility.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.deivce_init_ap_step2_setwifi_go_wifi_config:
                // After the user returns from settings, the connectivity receiver refreshes the
                // shown Wi-Fi name when the connection changes.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 99);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_init_ap_step2_setwifi_pad, container, false);
    }

    @Override
    public void onDestroy() {
        // Setting the flag and removing pending callbacks stops the polling loop before the SDK
        // search is stopped. Clearing the listener keeps a late broadcast from touching a
        // destroyed view.
        searchStopped = true;
        handler.removeCallbacksAndMessages(null);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent2) {
            // 添加设备向导页面，header回调监听
            if ("go_next_action".equals(event.getAction())) {
                Bundle parent = ((ActionEvent2) event).getBundle();
                String currentFlag = parent.getString("go_next_fragment_flag");
                // Only this page's flag starts the search, so a next press meant for another step
                // is ignored.
                if ("show_init_ap_step2_fragment_action".equals(currentFlag)) {
                    startSearch();
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, with this fragment as its listener.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
        networkReceiver.setListener(this);
    }

    /**
     * One tick per second. At counts 0 and 5 the SDK search is restarted; at count 10 it is
     * stopped and the timeout message is sent instead of rescheduling. Trace: tick 0 starts the
     * search, ticks 1 to 4 wait, tick 5 restarts it, and tick 10 restarts, stops and times out,
     * about ten seconds after the press.
     */
    @Override
    public void run() {
        if (!searchStopped) {
            if (searchCount % 5 == 0) { //每5秒重新搜索一次
                if (searchHandle != 0) {
                    INetSDK.StopSearchDevices(searchHandle);
                    searchHandle = 0;
                }
                searchHandle = INetSDK.StartSearchDevices(this);
            }

            if (searchCount == 10) { //10秒搜索超时
                if (searchHandle != 0) {
                    INetSDK.StopSearchDevices(searchHandle);
                    searchHandle = 0;
                }
                handler.obtainMessage(2).sendToTarget();
            } else {
                searchCount++;
                handler.postDelayed(this, 1000);
            }
        }
    }
}
