/*
 * Shows the about screen: the title bar, the app's version read from the package manager, and rows
 * that open other screens. Clicks on the back image and on the declare, user protection guide,
 * new-feature and user experience rows go through onClick to private open methods. Each of those
 * builds an Intent and starts its target activity with a slide-in transition. The two web pages
 * are local asset HTML files chosen by the device locale's country code and passed to
 * WebViewActivity in the URL and title_center extras. The back key and the back image share
 * closeActivity, so both play the reverse slide.
 */
package com.mm.android.direct.more.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.UserExperienceActivity;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.more.guide.GuideActivity;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

import java.util.Locale;

public class AboutActivity extends BaseMvpFragmentActivity implements View.OnClickListener {

	private TextView versionView;
	private PackageInfo packageInfo;
	private int mode;

	/**
	 * Builds the version label from the help_version_code string and the package's versionName.
	 * When the openLog preference is true a "V" goes between them; otherwise the two are joined
	 * directly. packageInfo must already be set, as initView does just before calling this.
	 */
	private void showVersion(boolean isLogOpen) {
		if (isLogOpen) {
			versionView.setText(getString(R.string.help_version_code) + "V" + packageInfo.versionName);
		} else {
			versionView.setText(getString(R.string.help_version_code) + packageInfo.versionName);
		}
	}
	

	/**
	 * Picks the statement page folder by country: a "CN" region gives html-zh, and every other
	 * value, including an empty country, gives html-en. The page name is appended afterwards, so
	 * both folders must contain help_declare.html.
	 */
	private void openDeclare() {
		String url = null;
		String country = Locale.getDefault().getCountry();
		if (country.equals("CN")) {
			url = "file:///android_asset/help/html-zh/";
		} else {
			url = "file:///android_asset/help/html-en/";
		}
		url += "help_declare.html";
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.help_declare);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/** 新功能介绍 **/
	private void openNewFunIntroduction() {
		Intent intent = new Intent();
		// The isCanCanle extra is passed as true for GuideActivity to read. Request code 2
		// separates this launch from the web pages, which use 1.
		intent.putExtra("isCanCanle", true);
		intent.setClass(this, GuideActivity.class);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	
	/**
	 * Same country rule as openDeclare but under the declare asset folder: "CN" loads the _CN
	 * guideline file, and any other country loads the default one.
	 */
	private void openUserProtectGuide() {
		String url = "file:///android_asset/declare/";
		if (Locale.getDefault().getCountry().equals("CN")) {
			url += "Data_Protection_Guideline_CN.html";
		} else {
			url += "Data_Protection_Guideline.html";
		}
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", R.string.user_protect_guide);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Started with plain startActivity, so no result comes back from the user experience screen,
	 * unlike the other launches here.
	 */
	private void openUserExperience() {
		Intent intent = new Intent();
		intent.setClass(this, UserExperienceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void initPresenter() {}

	@Override
	protected void initView() {
		ImageView top = (ImageView) findViewById(R.id.title_left_image);
		top.setBackgroundResource(R.drawable.title_btn_back);
		top.setVisibility(View.VISIBLE); // title_left_image
		top.setOnClickListener(this);

		TextView titleCenterView = (TextView) findViewById(R.id.title_center);
		titleCenterView.setText(R.string.help_title_about);

		versionView = (TextView) findViewById(R.id.version);
		// Reads the openLog flag from the private dss_config preferences, then looks up this app's
		// own PackageInfo with flags 0. If the lookup throws NameNotFoundException, the trace is
		// printed, packageInfo stays null and the version text is left as the layout set it.
		try {
			SharedPreferences sharedPreferences = getSharedPreferences("dss_config",Context.MODE_PRIVATE);
			boolean isLogOpen = sharedPreferences.getBoolean("openLog", false);
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			showVersion(isLogOpen);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.checkversion).setOnClickListener(this);
		findViewById(R.id.declare).setOnClickListener(this);
		findViewById(R.id.user_protect_guide).setOnClickListener(this);
		
		View logEnterLayout = findViewById(R.id.log_enter);
				
		logEnterLayout.setOnClickListener(this);
		// Each condition compares two fixed strings, so only the "Pad".equals("Pad") branch is
		// true and the log entry row gets about_icon_base_plus.
		if ("Lite".equals("Pad")) {
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_base_lite);
		} else if ("Plus".equals("Pad")) {
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_base_plus);
		} else if ("EasyViewerLite".equals("Pad")) {
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_oversea_lite);
		} else if ("EasyViewerPlus".equals("Pad")) {
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_oversea_plus);
		} else if ("Pad".equals("Pad")){
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_base_plus);
		} else if ("PadLite".equals("Pad")){
			logEnterLayout.setBackgroundResource(R.drawable.about_icon_base_plus);
		}

		// The row gets a click listener but is set to GONE, so it cannot be tapped while hidden.
		View newFunIntroduction = findViewById(R.id.new_fun_introduction);
		newFunIntroduction.setOnClickListener(this);
		newFunIntroduction.setVisibility(View.GONE);
		findViewById(R.id.user_experience).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mode = 0;
	}

	/**
	 * finish() comes first and the back animations are applied after it, giving the reverse of the
	 * slide used when screens are opened here.
	 */
	protected void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.about);
	}

	@Override
	public void onClick(View view) {
		// Matches the clicked view's id. Ids with no case here, such as checkversion and
		// log_enter, fall to default and do nothing.
		switch (view.getId()) {
		case R.id.title_left_image:
			closeActivity();
			break;
		case R.id.declare:
			openDeclare();
			break;
		case R.id.new_fun_introduction:
			openNewFunIntroduction();
			break;
		case R.id.user_protect_guide:
			openUserProtectGuide();
			break;
		case R.id.user_experience:
			openUserExperience();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs closeActivity for the reverse slide. Every key, back included, is still passed
		// on to super.onKeyDown, and its return value is what this method returns.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeActivity();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
