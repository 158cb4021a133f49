/*
 * Third step of the soft-AP flow: it collects the device serial number, user name and password.
 * The serial can be typed, prefilled from the arguments, or read from a scanned QR code. Scan
 * results arrive two ways, through onActivityResult from the capture activity started here and
 * through a ScanResultEvent on the bus, and both apply the same parse and the same 32-character
 * limit. On the next button, or on the host's step-3 flag event, validateInput checks the fields,
 * and then the three values go into the arguments before step 4 opens.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.event.ScanResultEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.data.DeviceManager;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SoftAPStep3EditInfoFragment_pad extends BaseMvpFragment implements View.OnClickListener {
	private ClearPasswordEditText snEdit;
	private ClearPasswordEditText userNameEdit;
	private ClearPasswordEditText passwordEdit;
	/**
	 * Set in onCreate, which the fragment lifecycle runs before the view exists, so
	 * fillSerialNumber can read it. The serial and credentials are written into it before it is
	 * handed to step 4.
	 */
	private Bundle arguments;

	public static Fragment newInstance() {
		return new SoftAPStep3EditInfoFragment_pad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_soft_ap_step3_editinfo_pad, container, false);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arguments = getArguments();
	}

	@Override
	protected void initView(View v) {
		Bundle titleArg = new Bundle();
		titleArg.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
		titleArg.putString("add_device_title_intent", getString(R.string.device_soft_ap_step3_device_info));
		new ActionEvent("device_manager_softap_step3_fragment_flag", titleArg).post();

		snEdit = (ClearPasswordEditText) v.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_sn);
		// Only the password field shows the eye toggle that reveals its text.
		snEdit.setNeedEye(false);
		userNameEdit = (ClearPasswordEditText) v.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_user_name);
		userNameEdit.setNeedEye(false);
		passwordEdit = (ClearPasswordEditText) v.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_password);
		passwordEdit.setNeedEye(true);

		// The user name defaults to admin, with the cursor placed after it and focus on the field,
		// so the user can accept it or edit it.
		userNameEdit.setText("admin");
		v.findViewById(R.id.deivce_soft_ap_step3_editinfo_pic_scan).setOnClickListener(this);

		userNameEdit.setSelection(userNameEdit.getText().toString().trim().length());
		userNameEdit.requestFocus();
		fillSerialNumber();

	}

	@Override
	protected void initData() {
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
		case R.id.deivce_soft_ap_step3_editinfo_pic_scan:
			if (getActivity() != null) {
				// The scanner opens only once the camera permission is granted. Closing or denying
				// the request leaves the screen as it is.
				HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA,new PermissionCallback(){

					@Override
					public void onClose() {

					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onFinish() {

					}

					// Camera permission granted: open the QR code scanner
					@Override
					public void onGuarantee(String permission, int position) {
						Intent intent = new Intent(getActivity(), CaptureActivity_pad.class);
						// Request code 124 is the one that onActivityResult looks for.
						startActivityForResult(intent, 124);
					}
				});
			}
			break;
		case R.id.deivce_soft_ap_step3_editinfo_next_btn:
			// This does the same work as submitDeviceInfo, but it starts from the on-screen button
			// instead of the host's next event.
			if (validateInput()) {
				arguments.putString("deviceSN", snEdit.getText().toString().trim());
				arguments.putString("userName", userNameEdit.getText().toString().trim());
				arguments.putString("password", passwordEdit.getText().toString().trim());
				FragmentNavigator.showSoftAPStep4WifiConfig(this, arguments);
			}
			break;

		default:
			break;
		}
	}

	private void fillSerialNumber() {
		// A serial passed in from an earlier screen is prefilled. With no arguments the field
		// stays empty.
		if (arguments != null) {
			snEdit.setText(arguments.getString("deviceSN"));
		}
	}

	protected void submitDeviceInfo() {
		if (validateInput()) {
			arguments.putString("deviceSN", snEdit.getText().toString().trim());
			arguments.putString("userName", userNameEdit.getText().toString().trim());
			arguments.putString("password", passwordEdit.getText().toString().trim());
			FragmentNavigator.showSoftAPStep4WifiConfig(this, arguments);
		}
	}

	@Override
	public void onMessageEvent(BaseEvent event) {
		// The base class handles the event first. This step then adds scan results and its own
		// next flag.
		super.onMessageEvent(event);
		if (event instanceof ScanResultEvent) {
			// parseSerial extracts the serial from the raw scan text. A non-empty result clears
			// any earlier error mark on the field, and a result longer than 32 characters is not
			// put into the field.
			String result = AlarmBoxManager.parseSerial(((ScanResultEvent) event).getBundle().getString("result"));
			if (!TextUtils.isEmpty(result)) {
				snEdit.setError(null);
			}
			if (result.length() <= 32) {
				snEdit.setText(result);
			}

		} else if (event instanceof ActionEvent2) {
			Bundle b = ((ActionEvent2) event).getBundle();
			if ("device_manager_softap_step3_fragment_flag".equals(b.getString("go_next_fragment_flag"))) {
				submitDeviceInfo();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is picked out by request code and non-null data alone, and resultCode plays
		// no part.
		if (requestCode == 124 && data != null) {
			Bundle bundle = data.getExtras();
			String result = AlarmBoxManager.parseSerial(bundle.getString("result"));
			if (!TextUtils.isEmpty(result)) {
				snEdit.setError(null);
			}
			if (result.length() <= 32) {
				snEdit.setText(result);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast: empty
	 * serial, serial already known, empty user name, empty password. The existence check runs
	 * twice, with "0" and then "37777" as the second argument and 2 as the third, so a match under
	 * either counts as existing.
	 */
	private boolean validateInput() {
		if ("".equals(snEdit.getText().toString().trim())) {
			showToast(R.string.add_device_input_sn, 0);
			return false;
		} else if (DeviceManager.getInstance().isDeviceExists(snEdit.getText().toString().trim(), "0", 2) || DeviceManager.getInstance().isDeviceExists(snEdit.getText().toString().trim(), "37777", 2)) {
			showToast(R.string.dev_msg_dev_exsit, 0);
			return false;
		} else if ("".equals(userNameEdit.getText().toString().trim())) {
			showToast(R.string.dev_msg_username_null, 0);
			return false;
		} else if ("".equals(passwordEdit.getText().toString().trim())) {
			showToast(R.string.common_msg_pwd_modify_pwd_not_null, 0);
			return false;
		}
		return true;
	}
}
