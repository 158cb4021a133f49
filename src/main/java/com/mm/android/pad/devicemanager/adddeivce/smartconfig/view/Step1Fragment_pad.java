/*
 * Step one of the smart-config flow: it shows the SSID of the Wi-Fi network the device is on,
 * takes its password, and passes both to the next step in the shared arguments Bundle. The
 * fragment posts its title-bar setup in onViewCreated and registers a connectivity receiver there,
 * which it unregisters in onDestroy. The SSID display is refreshed on every resume and on every
 * network change the receiver reports. Moving forward, whether from the own Next button or from
 * the host's title-bar event, first checks that Wi-Fi is connected and shows a toast if it is not.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//智能配置第一步

public class Step1Fragment_pad extends BaseMvpFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener {
    
    /**
     * Created and registered in onViewCreated and released in onDestroy, so it is non-null only
     * between those two calls.
     */
    private NetworkChangeReceiver networkReceiver;
    //WiFi名称
    private TextView ssidText;
    //WiFi密码输入框
    private ClearPasswordEditText wifiPasswordInput;
    private TextView nextButton;


    
    /**
     * Returns true only when the Wi-Fi network's state is CONNECTED; otherwise it shows the
     * no-Wi-Fi toast as a side effect, so callers can simply return on false.
     */
    private boolean checkWifiConnected() {
        boolean isConnected;
        //判断是否连接WiFi
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(info.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        } else {
            isConnected = false;
            showToast(R.string.smartconfig_msg_no_wifi, 0);
        }
        return isConnected;
    }
    
    
    /**
     * Fills the SSID label from the current Wi-Fi connection and remembers it in the "dss_config"
     * preferences. When the SSID differs from the one saved last time, it clears the password box,
     * so a password typed for one network is not carried over to another.
     */
    private void refreshWifiInfo() {
        // From API level 27 on, a disabled GPS provider only produces a warning toast; the refresh
        // still goes on.
        if (Build.VERSION.SDK_INT >= 27) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS是否正常开启
            boolean isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isOPen) {
                showToast(R.string.add_device_gps_tips, 0);
            }
        }
        SharedPreferences preferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        String preferenceSsid = preferences.getString("WIFISSID", "");
        //判断是否连接WiFi
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no Wi-Fi connection, the label is emptied and the saved SSID is left unchanged.
        if(info.getState() != NetworkInfo.State.CONNECTED) {
            ssidText.setText("");
            return;
        } else {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            //显示ssid
            String ssid = "";
            if (wifiInfo != null) {
                // getSSID returns the name wrapped in double quotes (for example "\"Home\""), so
                // the quotes are stripped to give Home before comparing or storing it.
                ssid = wifiInfo.getSSID().replaceAll("\"", "");
            }
            ssidText.setText(ssid);
            // The compare runs before the commit below; otherwise the stored value would already
            // equal the current SSID and the password would never be cleared.
            if(!preferenceSsid.equals(ssid)){
                wifiPasswordInput.setText("");
            }
            Editor editor = preferences.edit();
            editor.putString("WIFISSID", ssid);
            editor.commit();
            ScanResult scanResult = null;


            if (wifiInfo != null) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults != null) {
                    Iterator < ScanResult > it = scanResults.iterator();
                    while (it.hasNext()) {
                        scanResult = it.next();
                        if (scanResult.SSID.replaceAll("\"", "").equals(wifiInfo.getSSID().replaceAll("\"", ""))) {
                            return;
                        }
                    }
                }
            }
        }


        
    }
    
    @Override
    public void handleMessage(Message msg) {
    
    }

    /**
     * Same forward path as the Next button: it checks Wi-Fi, hides the keyboard, and writes the
     * SSID and password into this fragment's own arguments Bundle, which the navigator then
     * receives.
     */
    protected void goToStep2() {
        if(!checkWifiConnected())
            return;
        hideSoftInput();
        Step2Fragment_pad fragment = new Step2Fragment_pad();
        Bundle arguments = getArguments();
        // The SSID is trimmed but the password is passed exactly as typed, because spaces can be
        // part of a password.
        arguments.putString("ssid", ssidText.getText().toString().trim());
        arguments.putString("ssidPassword", wifiPasswordInput.getText().toString());
        fragment.setArguments(arguments);
        FragmentNavigator.showSmartConfigStep11(this,arguments);
    }

	@Override
	public void onNetworkChanged() {
		// The listener can fire after the fragment has been detached; getActivity is then null and
		// the refresh is skipped. Otherwise the refresh is posted to the UI thread because it
		// touches views.
		if(null != getActivity())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					refreshWifiInfo();
				}
			});
		}
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                if(!checkWifiConnected())
                    return;
                hideSoftInput();
                Step2Fragment_pad fragment = new Step2Fragment_pad();
                Bundle arguments = getArguments();
                arguments.putString("ssid", ssidText.getText().toString().trim());
                arguments.putString("ssidPassword", wifiPasswordInput.getText().toString());
                fragment.setArguments(arguments);
                FragmentNavigator.showSmartConfigStep11(this,arguments);
                break;
            case R.id.add_device_wifi_5g_help:
                new SmartConfigHelpDialogFragment_pad().show(getChildFragmentManager(), "");
                break;
            case R.id.smartconfig_setwifi_go_wifi_config:
                // No result handler is shown here; when the user returns from system Wi-Fi
                // settings, onResume calls refreshWifiInfo, and that updates the SSID.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 99);
                break;
            
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartconfig_step1_pad, container, false);
        ssidText = (TextView) rootView.findViewById(R.id.ssid);
        nextButton = (TextView) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        wifiPasswordInput = (ClearPasswordEditText) rootView.findViewById(R.id.wifi_pwd);
        // Caps password input at 64 characters.
        wifiPasswordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
        wifiPasswordInput.setNeedEye(true);
        rootView.findViewById(R.id.smartconfig_setwifi_go_wifi_config).setOnClickListener(this);
        rootView.findViewById(R.id.add_device_wifi_5g_help).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering requires the Activity that the receiver was registered with, so it is only
        // attempted while one is attached.
        if(null != getActivity()) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        //下一步
        if (baseEvent instanceof ActionEvent2 && "go_next_action".equals(baseEvent.getAction())) {
            if ("show_step1_fragment_action".equals(((ActionEvent2) baseEvent).getBundle().getString
                    ("go_next_fragment_flag"))) {
                goToStep2();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWifiInfo();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
        bundle.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        ActionEvent actionEvent = new ActionEvent("show_step1_fragment_action", bundle);
        actionEvent.post();
    
        // If the view is created again, the earlier receiver is unregistered first, so only one
        // receiver stays registered.
        if (null != networkReceiver) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(networkReceiver, filter);
        networkReceiver.setListener(this);
    }
}
