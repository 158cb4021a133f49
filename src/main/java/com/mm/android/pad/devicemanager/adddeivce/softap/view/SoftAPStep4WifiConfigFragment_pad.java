/*
 * Fourth step of the soft-AP flow: GetWlanAccessPointTask reaches the device at deviceIP with the
 * credentials from step 3, and the screen waits on a connecting view. The task answers in
 * onGetWlanAccessPoint. Success stores the access points and the login handle in the arguments and
 * opens the network list step. A rejected login shows the wrong-password view, whose button goes
 * back a screen. Any other failure shows the retry view, which runs the task again with the same
 * stored values.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.buss.commonmodule.task.GetWlanAccessPointTask;

public class SoftAPStep4WifiConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener,
		GetWlanAccessPointTask.OnGetWlanAccessPointListener {
	/**
	 * The handle from the latest task callback, passed to step 5 under the key loginHandle.
	 */
	private long loginHandle;
	private View connectingView;
	private View wrongPasswordView;
	private View retryView;
	/**
	 * Set true only when the wrong-password view is shown. The other results and a retry set it
	 * back to false.
	 */
	private boolean errorShown = false;
	private Bundle arguments;

	public static Fragment newInstance() {
		return new SoftAPStep4WifiConfigFragment_pad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_soft_ap_step4_wificonfig_pad, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts from initData, which the base page runs once the views are set up.
	}

	@Override
	protected void initView(View v) {
		Bundle titleArg = new Bundle();
		titleArg.putString("add_device_title_intent", getString(R.string.add_devices_wifi));
		new ActionEvent("device_manager_softap_step4_fragment_flag", titleArg).post();

		connectingView = v.findViewById(R.id.deivce_soft_ap_step4_wificonifg_connecting);
		wrongPasswordView = v.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_pwd);
		retryView = v.findViewById(R.id.deivce_soft_ap_step4_wificonifg_error_tryagain);
		v.findViewById(R.id.deivce_soft_ap_step4_wificonifg_change_pwd).setOnClickListener(this);
		v.findViewById(R.id.deivce_soft_ap_step4_wificonifg_try_again).setOnClickListener(this);
		v.findViewById(R.id.soft_ap_view_help).setOnClickListener(this);
		v.findViewById(R.id.soft_ap_view_help2).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		this.arguments = getArguments();
		// Without an argument bundle no task is started.
		if (arguments != null) {
			String deviceIP = arguments.getString("deviceIP");
			String userName = arguments.getString("userName");
			String password = arguments.getString("password");
			new GetWlanAccessPointTask(this, deviceIP, userName, password).execute();
		}
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	public void onClick(View v) {
		if (CommonUtility.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_image:
			getFragmentManager().popBackStack();
			break;
		case R.id.deivce_soft_ap_step4_wificonifg_change_pwd:
			// Going back a screen, the same as the back image, lets the credentials be entered
			// again.
			getFragmentManager().popBackStack();
			break;
		case R.id.deivce_soft_ap_step4_wificonifg_try_again:
			if (arguments != null) {
				String deviceIP = arguments.getString("deviceIP");
				String userName = arguments.getString("userName");
				String password = arguments.getString("password");
				// The same request restarts with the stored values, and the screen returns to its
				// connecting state until the next callback arrives.
				new GetWlanAccessPointTask(this, deviceIP, userName, password).execute();
				connectingView.setVisibility(View.VISIBLE);
				wrongPasswordView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				errorShown = false;
			}
			break;
		case R.id.soft_ap_view_help:
		case R.id.soft_ap_view_help2:
			new SoftApHelpDialogFragment_pad().show(getChildFragmentManager(), "");
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetWlanAccessPoint(int scanResult, NET_OUT_WLAN_ACCESSPOINT netAccessPoints, long loginHandle) {
		// The task can finish after the user has left this screen, so a detached fragment ignores
		// the result.
		if (getActivity() != null && isAdded()) {
			this.loginHandle = loginHandle;
			// A result of 0 is success. The access point list is stored as a Serializable next to
			// the handle, so step 5 can read both from its arguments.
			if (scanResult == 0) {
				errorShown = false;
				arguments.putSerializable("ssids", netAccessPoints);
				arguments.putLong("loginHandle", this.loginHandle);
				FragmentNavigator.showSoftAPStep5WifiList(this, arguments);
			} else if (scanResult == -2147483548 || scanResult == -2147483531 || scanResult == -2147483547) {
				// These error codes mean the device login was rejected: ask for another password
				errorShown = true;
				connectingView.setVisibility(View.GONE);
				wrongPasswordView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.GONE);
			} else {
				// Every other nonzero result, apart from the rejected-login codes, counts as a
				// general failure that the retry view handles.
				errorShown = false;
				connectingView.setVisibility(View.GONE);
				wrongPasswordView.setVisibility(View.GONE);
				retryView.setVisibility(View.VISIBLE);
			}
		}
	}

}
