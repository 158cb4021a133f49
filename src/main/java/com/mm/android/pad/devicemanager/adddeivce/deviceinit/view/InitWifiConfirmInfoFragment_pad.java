/*
 * Confirmation step between Wi-Fi entry and starting configuration. It shows a static layout and
 * posts the same step-one title and Next label as the entry screen. When a go_next event tagged
 * with its own action arrives, it forwards its arguments to the start-config screen.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

public class InitWifiConfirmInfoFragment_pad extends BaseMvpFragment {
    @Override
    protected void initPresenter() {

    }
    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        bundle.putString("add_device_title_right_text_intent", getString(R.string.smartconfig_next));
        // This action string is both the title event's name and the tag onMessageEvent expects
        // back in "go_next_fragment_flag".
        new ActionEvent("show_init_wifi_confirm_info_fragment_action",bundle).post();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.init_wifi_confirm_info_pad, container, false);
    }
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent2){
            if("go_next_action".equals(event.getAction())){
                String savedFragment = ((ActionEvent2) event).getBundle().getString("go_next_fragment_flag");
                // Matching the flag to this screen's own action means a Next press aimed at
                // another step does not move on from here.
                if("show_init_wifi_confirm_info_fragment_action".equals(savedFragment)) {
                    proceedToNext();
                }
            }
        }
    }

    /**
     * Passes whatever bundle this fragment was created with, unchanged. Any data the next screen
     * needs must already be in these arguments. Being protected, it can be overridden to change
     * the destination.
     */
    protected void proceedToNext() {
        FragmentNavigator.showInitWifiStartConfig(this,getArguments());
    }
}
