/*
 * Second step of the soft-AP flow: it shows which Wi-Fi network the tablet is on and links to the
 * system Wi-Fi settings. When the host's next event carries this step's flag, it stores the Wi-Fi
 * gateway address as deviceIP and opens step 3. A NetworkChangeReceiver registered in initData
 * calls back on each connectivity broadcast, and the label is refreshed on the UI thread. ssid is
 * the state shared between that refresh and the next-step check, and onDestroy unregisters the
 * receiver.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.NetworkChangeReceiver;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoftAPStep2SetWifiFragment_pad extends BaseMvpFragment implements View.OnClickListener,
		NetworkChangeReceiver.NetworkChangeListener {
	private TextView currentWifiText;
	/**
	 * The name last read by refreshWifiName, with quotes stripped. It is empty when there is no
	 * usable network, and that blocks moving on.
	 */
	private String ssid;

	public static Fragment newInstance() {
		return new SoftAPStep2SetWifiFragment_pad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_soft_ap_step2_setwifi_pad, container, false);
		return v;
	}

	@Override
	protected void initView(View v) {
		Bundle titleArg = new Bundle();
		titleArg.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
		titleArg.putString("add_device_title_intent", getString(R.string.device_soft_ap_config));
		new ActionEvent("device_manager_softap_step2_fragment_flag", titleArg).post();

		v.findViewById(R.id.deivce_soft_ap_step2_setwifi_go_wifi_config).setOnClickListener(this);

		ImageView image = (ImageView) v.findViewById(R.id.alarmbox_step2_hotspot);
		if ("door".equals(getArguments().getString("module"))) {
			image.setImageResource(R.drawable.hd_devicemanager_adddevice_vto_ap);
		}
		currentWifiText = (TextView) v.findViewById(R.id.deivce_soft_ap_step2_setwifi_current_wifi);
	}

	@Override
	protected void initData() {
		// initData can run again on the same instance, so an earlier receiver is detached before a
		// new one is registered. Otherwise two receivers would both call back.
		if (null != networkReceiver) {
			getActivity().unregisterReceiver(networkReceiver);
			networkReceiver.setListener(null);
		}
		networkReceiver = new NetworkChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(this.networkReceiver, intentFilter);
		networkReceiver.setListener(this);
		// The argument bundle is kept so that deviceIP can be added to it later and sent to step 3
		// together with what step 1 passed.
		this.arguments = getArguments();
		updateWifiStatus();
	}

	private void updateWifiStatus() {
		refreshWifiName();

	}

	@Override
	protected void initPresenter() {

	}

	/**
	 * Owned by this fragment from initData until onDestroy. It calls onNetworkChanged through the
	 * listener set on it.
	 */
	private NetworkChangeReceiver networkReceiver;
	private Bundle arguments;

	@Override
	public void onNetworkChanged() {
		if (getActivity() != null) {
			// Broadcast callbacks are moved onto the UI thread before the label is touched. A
			// fragment with no activity skips the refresh.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshWifiName();
				}
			});
		}
	}

	private void refreshWifiName() {
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A disconnected state sets the no-Wi-Fi text first. The SSID check below then decides the
		// final label.
		if (mWifi.getState() != NetworkInfo.State.CONNECTED) {
			currentWifiText.setText(getString(R.string.device_soft_ap_step2_no_wifi_state));
		}
		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = "";
		if (wifiInfo != null) {
			// Android reports a known SSID inside double quotes, so those are removed. The
			// placeholder "<unknown ssid>" is treated the same as no network.
			ssid = wifiInfo.getSSID().replaceAll("\"", "");
		}
		if (ssid.equals("<unknown ssid>")) {
			ssid = "";
		}

		if ("".equals(ssid)) {
			currentWifiText.setText(getString(R.string.device_soft_ap_step2_no_wifi_state));
		} else {
			currentWifiText.setText(ssid);
		}
	}

	@Override
	public void onClick(View v) {
		if (CommonUtility.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.deivce_soft_ap_step2_setwifi_go_wifi_config:
			// Only the system Wi-Fi settings open here. When the user returns, the label updates
			// through the connectivity receiver and not from an activity result.
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 99);
			break;

		default:
			break;
		}
	}

	protected void proceedWithWifi() {
		// ssid holds what the latest refresh saw, so a user who has dropped off Wi-Fi is stopped
		// here with a toast.
		if ("".equals(ssid)) {
			showToast(R.string.device_soft_ap_step2_no_wifi, 0);
		} else {
			arguments.putString("deviceIP", getGatewayIp());
			FragmentNavigator.showSoftAPStep3EditInfo(this, arguments);
		}
	}

	/**
	 * The gateway int holds the first octet in its lowest byte, so each byte is masked from low to
	 * high. For example, 0x0101A8C0 gives 192.168.1.1. The 0xff mask also undoes sign extension
	 * from the int-to-long widening. With no DHCP info the result is an empty string.
	 */
	public String getGatewayIp() {
		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getDhcpInfo() == null) {
			return "";
		}
		long gateway = wifiManager.getDhcpInfo().gateway;
		return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "." + (gateway >> 24 & 0xff);

	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof ActionEvent2) {
			Bundle b = ((ActionEvent2) event).getBundle();
			// Only the step-2 flag moves on from here, and the other steps' flags are ignored.
			if ("device_manager_softap_step2_fragment_flag".equals(b.getString("go_next_fragment_flag"))) {
				proceedWithWifi();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (getActivity() != null) {
			// Clearing the listener as well stops onNetworkChanged from reaching this fragment
			// once it is destroyed.
			getActivity().unregisterReceiver(this.networkReceiver);
			this.networkReceiver.setListener(null);
		}
		super.onDestroy();
	}
}
