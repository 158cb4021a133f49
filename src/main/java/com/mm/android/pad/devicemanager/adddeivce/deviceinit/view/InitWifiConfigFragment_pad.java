/*
 * Wi-Fi credentials step of device initialization: it shows the phone's current SSID and takes a
 * password of up to 64 characters. The SSID is refreshed on every resume and whenever a
 * connectivity broadcast reaches the NetworkChangeReceiver registered in initData, which is
 * removed again in onDestroy. One button opens the system Wi-Fi settings and the help link opens
 * the 5 GHz tips dialog. When a go_next event tagged with this step's action arrives, the SSID,
 * password, serial and flags are bundled and passed to the confirm screen.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

@SuppressLint("HandlerLeak")
public class InitWifiConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener {
    private TextView ssidText;
    private ClearPasswordEditText passwordEdit;

    private NetworkChangeReceiver networkReceiver;
    /**
     * Copied from the arguments in initView and forwarded unchanged as "devsn" to the next step.
     */
    private String devSn;

    public static Fragment newInstance(String devSn, boolean isFromAlarmBox, boolean isFromDoor) {
        Fragment fragment = new InitWifiConfigFragment_pad();
        Bundle bundle = new Bundle();
        bundle.putString("devSN", devSn);
        bundle.putBoolean("fromAlarmBox", isFromAlarmBox);
        bundle.putBoolean("fromDoor", isFromDoor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        // If initData runs again, the previous receiver is unregistered and detached first.
        // Without this the old receiver would stay registered and keep calling back into this
        // fragment.
        if (null != networkReceiver) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver.setListener(null);
        }
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and removed in onDestroy (or when a remade view registers again), so
        // SSID updates keep arriving while the fragment is stopped but not yet destroyed.
        getActivity().registerReceiver(networkReceiver, intentFilter);
        this.networkReceiver.setListener(this);
    }

    @Override
    protected void initView(View view) {
        devSn = getArguments().getString("devSN");
        Bundle bundle = new Bundle();
        bundle.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        bundle.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
        new ActionEvent("show_init_wifi_config_fragment_action", bundle).post();

        view.findViewById(R.id.init_setwifi_go_wifi_config).setOnClickListener(this);
        view.findViewById(R.id.init_wifi_config_help).setOnClickListener(this);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.wifi_config_password);
        passwordEdit.setNeedEye(true);
        // This caps the typed password at 64 characters. setFilters replaces any filters the
        // widget already had.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(64)};
        passwordEdit.setFilters(filters);
        ssidText = (TextView) view.findViewById(R.id.wifi_ssid);
    }

    /**
     * Reads the connected network's SSID into ssidText. It needs initView to have run, since it
     * does not check ssidText for null.
     */
    private void refreshWifiInfo() {
        // Reading the SSID needs location services on newer Android versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // This only shows a reminder when GPS is off; the SSID is still read. Other location
            // providers are not checked.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showToast(R.string.add_device_gps_tips, Toast.LENGTH_SHORT);
            }
        }

        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // The platform returns the SSID wrapped in double quotes, so every quote is stripped.
            // For example, "\"Home\"" becomes Home, and any quote inside the name is removed as
            // well.
            String ssid = wifiInfo.getSSID().replaceAll("\"", "");
            ssidText.setText(ssid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.init_setwifi_go_wifi_config:
                // No result is read here. The SSID is picked up again because onResume runs when
                // the settings screen returns.
                startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 99);
                break;
            case R.id.init_wifi_config_help:
                // Shown through the child fragment manager, so the dialog is tied to this
                // fragment.
                new InitWifi5GTipsDialogFragment_pad().show(getChildFragmentManager(), "");
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_init_wifi_config_pad, container, false);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent2) {
            // Several steps may listen for go_next. Only the one whose own action string matches
            // the flag in the event reacts, so this step ignores presses meant for the others.
            if ("go_next_action".equals(event.getAction())) {
                String savedFragment = ((ActionEvent2) event).getBundle().getString("go_next_fragment_flag");
                if ("show_init_wifi_config_fragment_action".equals(savedFragment)) {
                    Bundle bundle = new Bundle();
                    // Values are read at the moment Next is pressed, and the password is not
                    // checked here. isAP=false marks this bundle as coming from the non-AP path.
                    bundle.putString("ssid", ssidText.getText().toString());
                    bundle.putString("ssidpwd", passwordEdit.getText().toString());
                    bundle.putString("devsn", devSn);
                    bundle.putBoolean("fromAlarmBox", getArguments().getBoolean("fromAlarmBox", false));
                    bundle.putBoolean("fromDoor", getArguments().getBoolean("fromDoor", false));
                    bundle.putBoolean("isAP", false);
                    FragmentNavigator.showInitWifiConfirmInfo(InitWifiConfigFragment_pad.this, bundle);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWifiInfo();
    }

    @Override
    public void onNetworkChanged() {
        if (getActivity() != null) {
            // The receiver's callback may arrive off the UI thread, so the refresh is posted to
            // it. A detached fragment skips the refresh entirely.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshWifiInfo();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only while an activity is attached, then clears the listener so the receiver
        // no longer points at this fragment.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(this.networkReceiver);
            networkReceiver.setListener(null);
        }
        super.onDestroy();
    }

}
