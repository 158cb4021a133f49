/*
 * Step two of the smart-config flow: it broadcasts the Wi-Fi credentials and the device serial
 * number, and searches the LAN until that device answers. initData reads the ssid, ssidPassword
 * and devSN arguments, starts the animation and countdown, and calls startConfig. startConfig
 * builds a byte packet for LinkIPC, starts SmartConfigHelper, and posts this Runnable, which
 * restarts an INetSDK device search every fifth one-second tick. When a search callback reports
 * the matching serial, the handler stops everything and navigates to step 3; when the countdown
 * ends first, the error view with retry and restart buttons is shown instead. stopConfig is the
 * single teardown path, shared by success, error, back, close and destroy.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.android.lc.smartConfig.SmartConfigHelper;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.logic.utility.DeviceTypeUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

//智能配置第二步

public class Step2Fragment_pad extends BaseMvpFragment implements View.OnClickListener, CB_fSearchDevicesCB, CircleCountDownView
        .CountDownListener, Runnable {
    
    private View rootView;
    
    //加载动画
    private ImageView loadingImage;
    
    private CircleCountDownView countDownView;
    //智能配置视图
    private View configLayout;
    //错误视图
    private View errorLayout;
    //错误时重试按钮
    private TextView retryButton;
    //错误时重新开始按钮
    private TextView restartButton;
    //SSID
    private String ssid;
    //密码
    private String ssidPassword;
    /**
     * Handle of the running INetSDK search; 0 means no search is active, and stopConfig and run
     * rely on this to avoid stopping a search twice.
     */
    private long searchHandle = 0L;
    /**
     * Bound to the looper of the thread that builds the fragment, which lets background SDK
     * callbacks hand work to it via messages. What 1 means the device was found and what 2 means
     * the countdown ran out. Messages that arrive while the fragment is not visible are dropped.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isVisible())
                return;
            switch (msg.what) {
                case 1:
                    stopConfig();
                    //配置完成,跳到配置完成页面
                    FragmentNavigator.showSmartConfigStep3(Step2Fragment_pad.this, getArguments());
                    if (null != alertDialog && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    break;
                case 2:
                    showErrorState();
                    break;
            }
        }
    };
    
    private String devSN;
    
    private LinkIPC linkIPC;
    private CommonAlertDialog alertDialog;
    private SmartConfigHelper smartConfigHelper;
    //是否找到设备
    private boolean deviceFound = false;

    
    /**
     * Maps a ScanResult capabilities string to a numeric security code, returning 0xff when
     * nothing matches. The WPA2 branch is tested first because every "WPA2" string also contains
     * "WPA". Example: "[WPA2-PSK-CCMP][ESS]" contains WPA2 but not PSK-TKIP, PSK-AES, WPA2-TKIP or
     * WPA2-AES, so it reaches WPA2-PSK-CCMP and returns 0xc.
     */
    private int getSecurityCode(String capa) {
        int security = 0xff;

        if (null != capa && capa.length() > 0) {
            String capa1 = capa.toUpperCase(Locale.US);

            if (capa1.indexOf("WPA2") != -1) {
                if (capa1.indexOf("WPA2-PSK-TKIP") != -1) {
                    security = 6;
                } else if (capa1.indexOf("WPA2-PSK-AES") != -1) {
                    security = 7;
                } else if (capa1.indexOf("WPA2-TKIP") != -1) {
                    security = 0xa;
                } else if (capa1.indexOf("WPA2-AES") != -1) {
                    security = 0xb;
                } else if (capa1.indexOf("WPA2-PSK-CCMP") != -1) {
                    security = 0xc;
                }
            } else if (capa1.indexOf("WPA") != -1) {
                if (capa1.indexOf("WPA-PSK-TKIP") != -1) {
                    security = 4;
                } else if (capa1.indexOf("WPA-PSK-CCMP") != -1) {
                    security = 5;
                } else if (capa1.indexOf("WPA-TKIP") != -1) {
                    security = 8;
                } else if (capa1.indexOf("WPA-CCMP") != -1) {
                    security = 9;
                }
            } else if (capa1.indexOf("WEP") != -1) {
                if (capa1.indexOf("WEP_Open") != -1) {
                    security = 2;
                } else if (capa1.indexOf("WEP_Shared") != -1) {
                    security = 3;
                }
            }
        }
        return security;
    }
    
    /**
     * Resetting the tag to 0 restarts the tick counter in run, and removeCallbacks cancels the
     * pending tick. A later startConfig therefore begins a fresh 120-tick cycle.
     */
    private void stopConfig() {
        loadingImage.setTag(0);
        smartConfigHelper.stop();
        linkIPC.native_multi_stop();
        deviceFound = true;
        uiHandler.removeCallbacks(this);
        
        if (0 != searchHandle) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0L;
        }
    }
    
    @Override
    protected void initView(View view) {
        Bundle additionBundle = new Bundle();
        additionBundle.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        ActionEvent actionEvent = new ActionEvent("show_step2_fragment_action", additionBundle);
        actionEvent.post();
    
        configLayout = view.findViewById(R.id.config_layout);
        errorLayout = view.findViewById(R.id.error_layout);
        retryButton = (TextView) view.findViewById(R.id.retry);
        restartButton = (TextView) view.findViewById(R.id.restart);
    
        loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        retryButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    
        // The "from" argument picks the loading animation; for any other value the layout's
        // default background stays in place. initData later casts that background to
        // AnimationDrawable.
        if("door".equals(getArguments().getString("from"))){
            loadingImage.setBackgroundResource(R.drawable.smarconfig_door_loading_pad);
        }else if("alarm".equals(getArguments().getString("from"))){
            loadingImage.setBackgroundResource(R.drawable.smarconfig_alarm_loading_pad);
        }
        countDownView = (CircleCountDownView) view.findViewById(R.id.countdown_view);
        countDownView.setCountDownListener(this);
        view.findViewById(R.id.view_help).setOnClickListener(this);
    }
    
    protected void cancelAndGoBack() {
        stopConfig();
        //获取Fragment管理器
        getFragmentManager().popBackStack();
    }
    
    protected void cancelAndExit() {
        stopConfig();
        FragmentNavigator.popToDeviceTypeStep(this);
    }
    
    @Override
    public void onCountDownFinished() {
        uiHandler.obtainMessage(2).sendToTarget();
    }
    
    @Override
    public void onCountDownStart() {
    
    }
    
    @Override
    protected void initPresenter() {
    
    }
    
    private void retryConfig() {
        configLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        startConfig();
    }
    
    private void popToEditPage() {
        // Pops back to the entry tagged "add_device_smartconfig_edit_flag", keeping that entry
        // itself, since the flags value is 0 and not inclusive.
        getFragmentManager().popBackStack("add_device_smartconfig_edit_flag", 0);
    }
    
    private void showErrorState() {
        stopConfig();
        configLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The encryption code and capabilities are looked up only when the phone is still connected to
     * the chosen SSID and that SSID appears in the scan list. Otherwise they stay at 0 and "",
     * which is distinct from the 0xff that getSecurityCode returns for no match.
     */
    private void startConfig() {
        deviceFound = false;
        int securityCode = 0;
        String capabilities = "";

        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        ScanResult scanResult = null;
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && connectionInfo.getSSID() != null) {
                if (connectionInfo != null && connectionInfo.getSSID().replaceAll("\"", "").equals(ssid)) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    if (scanResults != null) {
                        for (Iterator<ScanResult> it = scanResults.iterator(); it.hasNext(); ) {
                            ScanResult candidate = it.next();
                            if (candidate.SSID.replaceAll("\"", "").equals(ssid)) {
                                scanResult = candidate;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (scanResult != null) {
            securityCode = getSecurityCode(scanResult.capabilities);
            capabilities = scanResult.capabilities;
        }
        byte securityCode1 = (byte) securityCode;

        byte[] ssid_array = new byte[0];
        byte[] securityCode_array = new byte[0];
        byte[] deviceSerial_array = new byte[0];
        byte[] b2 = new byte[]{(byte) 0x10};
        byte ssid_size = 0;
        byte password_size = 0;
        byte deviceSerial_size = 0;
        
        try {
            // Each length is a single byte of the UTF-8 byte count. An empty or missing password
            // gives length 0 and no password bytes.
            ssid_size = (byte) ssid.getBytes("UTF-8").length;
            ssid_array = ssid.getBytes("UTF-8");
            
            password_size = (byte) (TextUtils.isEmpty(ssidPassword) ? 0 : ssidPassword.getBytes("UTF-8").length);
            securityCode_array = TextUtils.isEmpty(ssidPassword) ? null : ssidPassword.getBytes("UTF-8");
            
            deviceSerial_size = (byte) devSN.getBytes("UTF-8").length;
            deviceSerial_array = devSN.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Packet layout: 0x10, security code, SSID length, SSID, password length, password, serial
        // length, serial. Example: SSID "Home", password "abc123", serial "ABC" gives
        // 1+1+1+4+1+6+1+3 = 18 bytes, and flip plus the limit-sized copy keep exactly those 18.
        ByteBuffer buf = ByteBuffer.allocate(255);
        
        buf.put(b2);
        buf.put(securityCode1);
        buf.put(ssid_size);
        buf.put(ssid_array);
        buf.put(password_size);
        if(securityCode_array!=null)
            buf.put(securityCode_array);
        buf.put(deviceSerial_size);
        buf.put(deviceSerial_array);
        buf.flip();

        byte[] sendData = new byte[buf.limit()];
        
        buf.get(sendData);
        
        // The first run tick starts the LAN search immediately, while both broadcasters are
        // started next.
        uiHandler.post(this);
        
       smartConfigHelper.start(ssid, ssidPassword, capabilities, devSN, getActivity(), uiHandler);
        //发送配置信息
        linkIPC.native_multi_start(sendData);
    }
    
    @Override
    public void invoke(DEVICE_NET_INFO_EX device) {
        // Called by INetSDK for each device its search finds. Only a serial equal to devSN counts,
        // and the result is handed to uiHandler so navigation happens on its thread.
        String serialNo = DeviceTypeUtils.bytesToString(device.szSerialNo);
        if (devSN.equals(serialNo)) {
            deviceFound = true;
            uiHandler.obtainMessage(1).sendToTarget();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.retry:
                retryConfig();
                // retryConfig does not restart the countdown, so it is restarted here, giving the
                // retry a full timeout again.
                countDownView.startCountDown();
                break;
            case R.id.restart:
                popToEditPage();
                break;
            case R.id.view_help:
                new SmartConfigHelpDialogFragment_pad().show(getChildFragmentManager(), "");
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dataLoaded = false;
        // The inflated view is kept across view re-creation. initView and initData run only the
        // first time, so configuration is not restarted when returning to this fragment. On later
        // calls the cached view is detached from its old parent so it can be attached again.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.smartconfig_step2_pad, container, false);
            initView(rootView);
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
    
    @Override
    public void onDestroy() {
        stopConfig();
        super.onDestroy();
    }
    
    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        // Only ActionEvent2 instances carrying this step's flag act here: the title close button
        // leaves the flow through cancelAndExit, and back pops one step through cancelAndGoBack.
        // Both stop configuration first.
        super.onMessageEvent(baseEvent);
        if (!(baseEvent instanceof ActionEvent2)) {
            return;
        }
        // 标题右侧关闭
        if ("title_second_close_action".equals(baseEvent.getAction())) {
            if ("show_step2_fragment_action".equals(((ActionEvent2) baseEvent).getBundle().getString(
                    "title_second_close_action_flag"))) {
                cancelAndExit();
            }
        }
        //返回事件
        if ("go_back_action".equals(baseEvent.getAction())) {
            if ("show_step2_fragment_action".equals(((ActionEvent2) baseEvent).getBundle().getString(
                    "go_back_flag"))) {
                cancelAndGoBack();
            }
        }
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    
    }
    
    @Override
    protected void initData() {
        // The arguments are read before startConfig, which needs ssid and devSN. initView must
        // already have run, because loadingImage and countDownView are used here.
        Bundle bundle = getArguments();
        
        if (null != bundle) {
            ssid = bundle.getString("ssid");
            ssidPassword = bundle.getString("ssidPassword");
            devSN = bundle.getString("devSN");
        }
        
        linkIPC = new LinkIPC();
        smartConfigHelper = new SmartConfigHelper();
        
        //加载动画
        AnimationDrawable loadingImageBg = (AnimationDrawable) loadingImage.getBackground();
        // Stopping before starting makes the animation begin again from its first frame.
        loadingImageBg.stop();
        loadingImageBg.start();
        //倒计时开始
        countDownView.startCountDown();
    
        startConfig();
    }
    
    @Override
    public void run() {
        int time = 0;
        if (loadingImage.getTag() != null)
            time = (Integer) loadingImage.getTag();
        if (time % 5 == 0) {
            // The previous search is stopped before a new one starts, so at most one search handle
            // is live at a time.
            if (0 != searchHandle) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0L;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }
        // 每秒执行一次，计数到120后停止
        if (120 != time) {
            time++;
            loadingImage.setTag(time);
            uiHandler.postDelayed(Step2Fragment_pad.this, 1000);
        }
    }
}
