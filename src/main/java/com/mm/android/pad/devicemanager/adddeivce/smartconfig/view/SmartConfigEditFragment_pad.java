/*
 * Lets the user enter or confirm a device serial number and moves the smart config flow on to step
 * one. initView posts an ActionEvent that sets the title and the right-hand "next" text, and
 * prefills the field from the "result" argument. The fragment does not advance from its own views;
 * onMessageEvent waits for an ActionEvent2 whose "go_next_fragment_flag" names this fragment's
 * action. submitSn then checks the serial and Wi-Fi and, after the location permission where
 * needed, hands the serial and the "from" argument to FragmentNavigator.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.android.mobilecommon.utils.NetworkUtils;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SmartConfigEditFragment_pad extends BaseMvpFragment {

    private ClearPasswordEditText snEditText;

    public static Fragment newInstance() {
        Fragment smartConfigEditFragment = new SmartConfigEditFragment_pad();
        return smartConfigEditFragment;
    }

    /**
     * Upper-cases the raw text without trimming, so "ab12cd34" becomes "AB12CD34" and any spaces
     * count towards the length checks in submitSn.
     */
    private String getInputSn() {
        String sn = snEditText.getText().toString();
        return sn.toUpperCase();
    }

    @Override
    protected void initView(View fragmentRootView) {
        Bundle extra = new Bundle();
        extra.putString("add_device_title_intent",getString(R.string.device_sn));
        extra.putString("add_device_title_right_text_intent",getString(R.string.smartconfig_next));
        new ActionEvent("show_smart_config_edit_fragment_action",extra).post();

        snEditText = (ClearPasswordEditText) fragmentRootView.findViewById(R.id.enter_code);
        snEditText.setNeedEye(false);
        // Expects an arguments bundle to be set; only a value of 1 to 30 characters is shown, and
        // the field is then locked so that value is submitted unchanged, while an empty value
        // leaves the field open for typing.
        String last_result = this.getArguments().getString("result");
        if((last_result != null) && (last_result.length() > 0) && (last_result.length() <= 30)){
            snEditText.setText(last_result);
            snEditText.setSelection(last_result.length());
            snEditText.setEnabled(false);
        }
    }

    @Override
    protected void initListener() {

    }

    protected void submitSn(){

        final String sn = getInputSn();

        // Checks run in order and stop at the first failure: empty, shorter than 8 characters,
        // then no Wi-Fi connection; for example a 7-character serial gets the not-exist toast even
        // when Wi-Fi is off.
        if(sn.length() == 0){
            this.showToast(this.getResources().getString(R.string.add_device_input_sn), Toast.LENGTH_SHORT);
            return;
        }

        if(sn.length() < 8){
            this.showToast(this.getResources().getString(R.string.device_sn_not_exist), Toast.LENGTH_SHORT);
            return;
        }

        if(!NetworkUtils.isWifiConnected(getActivity())){
            showToast(this.getResources().getString(R.string.smartconfig_msg_no_wifi), Toast.LENGTH_SHORT);
            return;
        }

        // From API 27 (O_MR1) on, ACCESS_FINE_LOCATION is requested through HiPermission first.
        // Navigation then happens only in onGuarantee(String, int), and the other callbacks do
        // nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            HiPermission.create(getActivity()).checkSinglePermission("android.permission.ACCESS_FINE_LOCATION", new PermissionCallback(){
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
                    Bundle extra = new Bundle();
                    // sn is final so the callback can still read it when the permission is granted
                    // later.
                    extra.putString("devSN",sn);
                    extra.putString("from",getArguments().getString("from"));
                    Step1Fragment_pad step1Fragment = new Step1Fragment_pad();
                    step1Fragment.setArguments(extra);
                    FragmentNavigator.showSmartConfigStep1(SmartConfigEditFragment_pad.this,extra);
                }
            });
        } else {
            // Below API 27 no permission is requested, and the same bundle of "devSN" and "from"
            // goes to step one at once.
            Bundle extra = new Bundle();
            extra.putString("devSN",sn);
            extra.putString("from",getArguments().getString("from"));
            Step1Fragment_pad step1Fragment = new Step1Fragment_pad();
            step1Fragment.setArguments(extra);
            FragmentNavigator.showSmartConfigStep1(SmartConfigEditFragment_pad.this,extra);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smart_sn_edit_pad, container, false);
        return rootView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent2){
            // The flag compared here must match the action string posted in initView; other events
            // are passed only to the superclass.
            if(("show_smart_config_edit_fragment_action").equals(((ActionEvent2)event).getBundle().getString("go_next_fragment_flag"))){
                submitSn();
            }
        }
    }


    @Override
    protected void initExtra() {

    }
}
