/*
 * Collects a password, encodes the devices passed in by the caller into a device card string with
 * it, and shows that string as a QR code. initData reads the device list from the "allDevice"
 * extra, and initView keeps the title-bar confirm disabled and half transparent until the text
 * watcher sees non-blank input. Both confirm controls validate through checkPasswordValid, encode
 * with the trimmed text, and open QRCodeActivity with request code 88. onActivityResult closes
 * this screen when that activity returns result code 0.
 */
package com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.cctv.devicemanager.QRCodeActivity;
import com.mm.android.direct.commonmodule.utility.PasswordUtility;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.buss.commonmodule.devicecard.DeviceCardManager;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

public class DeviceManagerDeviceCardPwdActivity_pad extends BaseMvpFragmentActivity implements
		View.OnClickListener {

	private PasswordEditTextEasy4Ip oldPasswordText;
	private TextView titleRightText;
	private ArrayList<DeviceInfo> devices;

	@Override
	protected void initView() {
		findViewById(R.id.title_left_image).setOnClickListener(this);

		titleRightText = (TextView) findViewById(R.id.title_right_text);
		// Starts disabled at alpha 0.5 so the title confirm cannot fire on an empty field;
		// updateConfirmButton always toggles both together.
		titleRightText.setEnabled(false);
		titleRightText.setAlpha(0.5f);
		titleRightText.setOnClickListener(this);

		findViewById(R.id.pwd_confirm).setOnClickListener(this);

		oldPasswordText = (PasswordEditTextEasy4Ip) findViewById(R.id.password_old_text);

		InputFilter[] filters = new InputFilter[] { new BlankCharFilter(" "),
				new InputFilter.LengthFilter(32) };
		oldPasswordText.setFilters(filters);

		oldPasswordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				updateConfirmButton();
			}
		});
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		// The unchecked cast expects the extra to be an ArrayList of DeviceInfo, and encodeCard
		// receives this list as it arrives.
		devices = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra(
				"allDevice");
	}

	protected void updateConfirmButton() {
		String oldPwd = oldPasswordText.getText().toString().trim();
		// Whitespace-only input trims to length zero, so it keeps the title confirm disabled; the
		// pwd_confirm button is never disabled here and is gated only by checkPasswordValid.
		if (oldPwd.length() > 0) {
			// 可以修改了
			titleRightText.setEnabled(true);
			titleRightText.setAlpha(1.0f);

		} else {
			titleRightText.setEnabled(false);
			titleRightText.setAlpha(0.5f);
		}
	}

	protected boolean checkPasswordValid() {
		boolean isCorrect = false;

		String newPwd = oldPasswordText.getText().toString();

		// The same untrimmed text is passed as both arguments, and each of the three result codes
		// checked here maps to its own error toast; any other value is taken as valid.
		int checkResult = PasswordUtility.checkPassword(newPwd, newPwd);
		if (checkResult == 60001) {
			showToast(R.string.common_msg_pwd_modify_dif_pwd, Toast.LENGTH_SHORT);

		} else if (checkResult == 60002) {
			showToast(R.string.device_password_rule, Toast.LENGTH_SHORT);

		} else if (checkResult == 60003) {
			showToast(R.string.device_password_rule_length, Toast.LENGTH_SHORT);

		} else {
			isCorrect = true;
		}

		return isCorrect;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.device_manager_devicecard_pwd_pad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;

		case R.id.title_right_text:
			if (checkPasswordValid()) {
				String devicesUUID = DeviceCardManager.getInstance().encodeCard(devices,
						oldPasswordText.getText().toString().trim());
				Intent intent = new Intent(this, QRCodeActivity.class);
				intent.putExtra("encodeResult", devicesUUID);
				startActivityForResult(intent, 88);
			}
			break;

		case R.id.pwd_confirm:
			if (checkPasswordValid()) {
				String devicesUUID = DeviceCardManager.getInstance().encodeCard(devices,
						oldPasswordText.getText().toString().trim());
				Intent intent = new Intent(this, QRCodeActivity.class);
				intent.putExtra("encodeResult", devicesUUID);
				startActivityForResult(intent, 88);
			}
			break;

		default:

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is Activity.RESULT_CANCELED, so coming back that way from the QR screen also closes
		// this one, while other result codes leave it open.
		if (resultCode == 0) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
