/*
 * Lets the user choose how to add a device and routes each choice to another screen. Each tile's
 * click goes through one handler: Wi-Fi, wired and the init tile all open AddDeviceActivity_pad,
 * and import opens DDNSManagerActivity with flags read from the "dss_config" preferences.
 * onActivityResult passes a 101 result from a child back to this screen's caller and closes after
 * the import screen returns. Both back paths, the title icon and the hardware key, cancel with
 * RESULT_CANCELED and a slide-back animation.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.DDNSManagerActivity;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;

public class DeviceTypeActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Both flags are filled only when the import tile is clicked.
	 */
	private boolean ddnsAutoLogin;
	private boolean ddnsLogined;

	private void initViews() {
		ImageView backIv = (ImageView) findViewById(R.id.title_left_image);
		backIv.setBackgroundResource(R.drawable.title_manage_back_btn);
		TextView textMainTitle = (TextView) findViewById(R.id.title_center);
		textMainTitle.setText(R.string.dev_add_device);

		backIv.setOnClickListener(this);
		findViewById(R.id.wifi_device).setOnClickListener(this);
		findViewById(R.id.wired_device).setOnClickListener(this);
		findViewById(R.id.init_device_layout).setOnClickListener(this);
		// Runs on every creation, but only shows when RegionHelper says tips are due.
		showAddDeviceTipsDialog();
		
		View importDevice = findViewById(R.id.import_device);
		String regionCode = RegionHelper.getCountryCode(DeviceTypeActivity.this);
        if (regionCode != null) {
        	// Import is offered for the CA and US regions, or on the pad lite build
			if (regionCode.equals("CA")
					|| regionCode.equals("US")) {
				importDevice.setVisibility(View.VISIBLE);
			}
			
			// This check sits inside the null test, so a pad lite build with no country code never
			// shows import.
			if (CommonUtility.isPadLite())
			{
			    importDevice.setVisibility(View.VISIBLE);
			}
        }
		importDevice.setOnClickListener(this);
	}
	
	
	private void showAddDeviceTipsDialog() {
	    if (RegionHelper.shouldShowAddDeviceTips(this)) {
	        new CommonAlertDialog.Builder(this)
	            .setTitle(R.string.add_devices_tips)
	            .setPositiveButton(R.string.add_device_init_ever_tip, new CommonAlertDialog.DialogClickListener() {
	                @Override
                    public void onClick(CommonAlertDialog dlg, int which) {
	                    dlg.dismiss();
                    }
	            })
	            .setNegativeButton(R.string.add_device_init_never_tip, new CommonAlertDialog.DialogClickListener() {
	                @Override
	                public void onClick(CommonAlertDialog dlg, int which) {
	                    dlg.dismiss();
	                    // Only the negative button stores false; the positive one just dismisses.
	                    RegionHelper.setShowAddDeviceTips(DeviceTypeActivity.this, false);
	                }
	            })
	            .show();
	    }
	}
	
	private void exitWithResult() {
		setResult(RESULT_CANCELED);
		finish();
		// Sets the exit animation right after finish so the cancel plays as a slide back.
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 101 result from either add or import is relayed with its extras, then this screen
		// closes.
		if (resultCode == 101) {
			Intent resultIntent = new Intent();
			resultIntent.putExtras(data);
			setResult(101, resultIntent);
			finish();
		}
		
		// Request 102 is the import screen, so this screen closes whatever result came back.
		if (requestCode == 102) {
		    finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exitWithResult();
			break;
		case R.id.wifi_device:
			Intent intent = new Intent(this, AddDeviceActivity_pad.class);
			// Wi-Fi and wired use the same target and request code 88; nothing here checks 88,
			// only resultCode 101.
			startActivityForResult(intent, 88);
			break;
		case R.id.wired_device:
			startActivityForResult(new Intent(this, AddDeviceActivity_pad.class),
					88);
			break;
		case R.id.import_device:
			Intent importDevice = new Intent();
			SharedPreferences preferences = getSharedPreferences("dss_config",
					MODE_PRIVATE);
			ddnsAutoLogin = preferences.getBoolean("ddnsAutoLogin", false);
			// ddnsLogined defaults to true, so with neither key stored (false, true) the
			// accountManger extra is still added; it is skipped only when both are stored false.
			ddnsLogined = preferences.getBoolean("ddnsLogined", true);
			if (ddnsAutoLogin || ddnsLogined) {
				importDevice.putExtra("accountManger", true);
			}
			importDevice.setClass(DeviceTypeActivity.this, DDNSManagerActivity.class);
			startActivityForResult(importDevice, 102);
			break;
		case R.id.init_device_layout:
		    Intent initIntent = new Intent(this, AddDeviceActivity_pad.class);
		    // Started without a result, so nothing from this launch reaches onActivityResult.
		    startActivity(initIntent);
		    break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_list_layout);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithResult();
			// Returns false after exiting so the default back handling does not run as well.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
