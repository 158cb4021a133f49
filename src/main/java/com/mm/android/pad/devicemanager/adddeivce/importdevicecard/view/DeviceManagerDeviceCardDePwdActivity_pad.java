/*
 * Decodes an imported device card with a password the user types, and closes with a result once
 * decoding succeeds. initData reads the encoded card string from the launching intent's
 * "resultString" extra, and initView wires the back image and two confirm controls. Both confirm
 * controls call verifyPassword, which passes the card and the trimmed password to
 * DeviceCardManager.decodeCard.
 */
package com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.buss.commonmodule.devicecard.DeviceCardManager;

public class DeviceManagerDeviceCardDePwdActivity_pad extends BaseMvpFragmentActivity implements View.OnClickListener{
	private String cardResult;
	private PasswordEditTextEasy4Ip newPasswordText;
	private TextView titleRightText;

	@Override
	protected void initView() {
		findViewById(R.id.title_left_image).setOnClickListener(this);
		
		titleRightText = (TextView) findViewById(R.id.title_right_text);
		titleRightText.setOnClickListener(this);
		
		findViewById(R.id.depwd_confirm).setOnClickListener(this);
		
		newPasswordText = (PasswordEditTextEasy4Ip)findViewById(R.id.password_new_text);
		
		// A BlankCharFilter built with a space and a 32-character LengthFilter limit what can be
		// typed into the password field.
		newPasswordText.setFilters(new InputFilter[]{new BlankCharFilter(" "),new InputFilter.LengthFilter(32)});
	}

	@Override
	protected void initListener() {
		
	}
	
	@Override
	protected void initData() {
		cardResult = getIntent().getStringExtra("resultString");
	}
	
	protected void verifyPassword(){
		// On a wrong password the toast is shown and the screen stays open for another try; any
		// other decode result counts as success, which sets result code 99 and finishes.
		String resultString = newPasswordText.getText().toString().trim();
		// -66 marks a wrong card password
		if(DeviceCardManager.getInstance().decodeCard(cardResult, resultString).containsKey(-66)) {
			showToast(R.string.login_psw_error,Toast.LENGTH_SHORT);
			return;
		}
		
		showToast(R.string.import_device_card_success, 20000);
		setResult(99);
		finish();
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.device_manager_devicecard_depwd_pad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			this.finish();
			break;
			
		case R.id.title_right_text:
			verifyPassword();
			break;
			
		case R.id.depwd_confirm:
			verifyPassword();
			break;
			
		default:
			
			break;
		}
	}
}
