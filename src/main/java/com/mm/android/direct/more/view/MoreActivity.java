/*
 * Runs the "more" menu, where six TableItem rows lead to password reset, password protection
 * setup, help, about, feedback and country change. Password reset takes several steps: after
 * camera permission is granted, a capture screen is started with request code 124.
 * onActivityResult then hands the returned data to handleScanResult, which passes the scanned text
 * to the presenter. onResult, the view callback for the outcome, closes the progress dialog and
 * shows a toast. The other rows only start activities, most with a slide-in transition, and the
 * back image finishes the screen.
 */
package com.mm.android.direct.more.view;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.android.direct.commonmodule.widget.tableItem.TableItem;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.more.contract.MoreContract;
import com.mm.android.direct.more.presenter.MorePresenter;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.buss.commonmodule.contract.CountrySelectContract;

import java.util.Locale;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class MoreActivity<T extends MoreContract.Presenter> extends BaseMvpFragmentActivity<T>
		implements View.OnClickListener, MoreContract.MoreView, CountrySelectContract.CountrySelectView {

	/**
	 * Created in initPresenter as a MorePresenter bound to this view; handleScanResult depends on
	 * it.
	 */
	protected MoreContract.Presenter presenter;

	@Override
	public void onResult(int result, String msg) {
		// The progress dialog is cancelled first, before either toast is shown.
		cancelProgressDialog();
		// Result 1 counts as success and is shown with duration argument 20000. Any other value
		// shows the failure text with msg appended in parentheses, so msg "timeout" gives the
		// failure text followed by "(timeout)".
		if (result == 1) {
			showToastInfo(R.string.more_reset_request_success, 20000);
		} else {
			showToastInfo(getString(R.string.more_reset_request_failed) + "(" + msg + ")", 0);
		}
	}

	protected void handleScanResult(Intent data) {
		// Reads the scanned text from the "result" extra and logs it under dev_scan_result. It
		// then asks the presenter to reset the password with that text and the fixed string "Pad".
		String url = data.getStringExtra("result");
		LogHelper.i("dev_scan_result", url, null);
		presenter.resetPassword(MoreActivity.this, url.toString(),"Pad");
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_more);
		((ImageView) findViewById(R.id.title_left_image)).setOnClickListener(this);

		// Each row is set up the same way: an icon, a title and a click listener pointing at this
		// activity, whose onClick dispatches on the row's id.
		TableItem more_reset_pwd = (TableItem) findViewById(R.id.more_reset_pwd);
		TableItem more_password_config = (TableItem) findViewById(R.id.more_password_config);
		TableItem more_help = (TableItem) findViewById(R.id.more_help);
		TableItem more_about = (TableItem) findViewById(R.id.more_about);
		TableItem more_feedback = (TableItem) findViewById(R.id.more_feedback);
		TableItem more_clear_country = (TableItem) findViewById(R.id.more_clear_country);

		more_reset_pwd.setIconBackgroundRes(R.drawable.more_body_password_reset_n);
		more_password_config.setIconBackgroundRes(R.drawable.more_body_password_select);
		more_help.setIconBackgroundRes(R.drawable.more_body_help_select);
		more_about.setIconBackgroundRes(R.drawable.more_body_about_select);
		more_feedback.setIconBackgroundRes(R.drawable.more_body_suggestion_select);
		more_clear_country.setIconBackgroundRes(R.drawable.more_body_clear_n);

		more_reset_pwd.setTitleText(R.string.more_reset_pwd);

		more_password_config.setTitleText(R.string.local_cfg_pwd_protect);

		more_help.setTitleText(R.string.fun_help);

		more_about.setTitleText(R.string.help_title_about);

		more_feedback.setTitleText(R.string.fun_feedback);

		more_clear_country.setTitleText(R.string.splash_country_select_change);

		more_reset_pwd.setOnClickListener(this);
		more_password_config.setOnClickListener(this);
		more_help.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_clear_country.setOnClickListener(this);
	}

	@Override
	protected void initPresenter() {
		presenter = new MorePresenter<T>(this);
	}

	@Override
	protected void initData() {

	}

	protected void closeActivity() {
		finish();
	}

	protected void startResetPwdCapture() {
		// The capture screen is opened only in onGuarantee, once the camera permission is granted.
		// onClose, onFinish and onDeny do nothing, so a denial leaves the menu as it is.
		HiPermission.create(MoreActivity.this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
			@Override
			public void onClose() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onDeny(String permission, int position) {

			}

			@Override
			public void onGuarantee(String permission, int position) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, CaptureActivity_pad.class);
				// Request code 124 is the code onActivityResult matches. The type extra is passed
				// as "resetPwd".
				intent.putExtra("type", "resetPwd");
				startActivityForResult(intent, 124);
			}
		});
	}

	/**
	 * Request codes 1, 2 and 3 distinguish the password setting, help and about launches; this
	 * class's onActivityResult acts only on 124.
	 */
	protected void openPasswordSetting() {
		Intent intent = new Intent();
		intent.setClass(this, PasswordSettingActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.cctv_more_layout);
	}

	protected void openHelp() {
		Intent intent = new Intent();
		intent.setClass(this, HelpListActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	protected void openAbout() {
		Intent intent = new Intent();
		intent.setClass(this, AboutActivity.class);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	protected void openFeedback() {
		String url = null;
		// Same choice as the help screen's feedback: "CN" adds lang=cn and other countries get the
		// plain page. No transition is applied after this launch.
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN")) {
			url = "https://mobile.cloud.example/feedback/feedback.jsp?lang=cn";
		} else {
			url = "https://mobile.cloud.example/feedback/feedback.jsp";
		}
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.fun_feedback);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
	}

	protected void openCountrySelect() {
		// The type extra "Change" is handed to the country selection screen, which is started
		// without asking for a result.
		Intent intent = new Intent(MoreActivity.this, SplashCountrySelectActivity.class);
		intent.putExtra("type", "Change");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 124 with non-null data is handled here. Any other code, or a scan that
		// returns no data, goes straight on, and super.onActivityResult is called in every case.
		switch (requestCode) {
		case 124: {
			if (data != null) {
				handleScanResult(data);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			closeActivity();
			break;
		case R.id.more_password_config:
			openPasswordSetting();
			break;
		case R.id.more_reset_pwd:
			startResetPwdCapture();
			break;
		case R.id.more_help:
			openHelp();
			break;
		case R.id.more_about:
			openAbout();
			break;
		case R.id.more_feedback:
			openFeedback();
			break;
		case R.id.more_clear_country:
			openCountrySelect();
			break;
		default:
			break;
		}
	}
}
