/*
 * First step of the soft-AP add-device flow: it shows a guide picture and posts an ActionEvent
 * that tells the host which title and right-hand button text to show. When the host's next button
 * fires, an ActionEvent2 arrives whose go_next_fragment_flag equals this step's flag, and the
 * Wi-Fi step opens with this fragment's arguments passed on unchanged. onClick pops the back stack
 * for the back image and also opens the next step from its own next button.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SoftAPStep1GuideFragment_pad extends BaseMvpFragment implements View.OnClickListener {

	public static Fragment newInstance() {
		return new SoftAPStep1GuideFragment_pad();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_soft_ap_step1_guide_pad, container, false);
		return v;
	}

	@Override
	protected void initView(View v) {
		// The flag string posted here must equal the one tested in onMessageEvent, or the host's
		// next press never reaches goToNextStep.
		Bundle titleArg = new Bundle();
		titleArg.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
		titleArg.putString("add_device_title_intent", getString(R.string.device_soft_ap_config));
		new ActionEvent("device_manager_softap_step1_fragment_flag", titleArg).post();

		ImageView stepImage = (ImageView) v.findViewById(R.id.alarmbox_step1_hotspot);
		// Arguments are required here, because a null bundle would throw on getString. Only the
		// "door" module swaps the default hotspot picture.
		if ("door".equals(getArguments().getString("module"))) {
			stepImage.setImageResource(R.drawable.vto_body_vto_hotspot);
		}

	}

	@Override
	public void initData() {
	}

	@Override
	protected void initPresenter() {
	}

	@Override
	public void onClick(View v) {
		// A second tap that comes too quickly is dropped, so the next fragment is not pushed
		// twice.
		if (CommonUtility.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.title_left_image:
			getFragmentManager().popBackStack();
			break;
		case R.id.deivce_soft_ap_step_prepare_next:
			FragmentNavigator.showSoftAPStep2SetWifi(this, getArguments());
			break;

		default:
			break;
		}
	}

	protected void goToNextStep() {
		FragmentNavigator.showSoftAPStep2SetWifi(this, getArguments());
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof ActionEvent2) {
			Bundle b = ((ActionEvent2) event).getBundle();
			// Events for every step share this bus, so this step acts only on its own flag.
			if ("device_manager_softap_step1_fragment_flag".equals(b.getString("go_next_fragment_flag"))) {
				goToNextStep();
			}

		}
	}

}
