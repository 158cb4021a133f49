/*
 * Shows step 1.1 of smart config and, when told to advance, opens step two. initView posts an
 * ActionEvent that sets the title and the "next" text. onMessageEvent reacts only to an
 * ActionEvent2 whose "go_next_fragment_flag" equals this fragment's action string.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

public class Step11Fragment_pad extends BaseMvpFragment {

    @Override
    protected void initView(View fragmentRootView) {
        Bundle extra = new Bundle();
        extra.putString("add_device_title_right_text_intent",getString(R.string.smartconfig_next));
        extra.putString("add_device_title_intent",getString(R.string.smartconfig_step1));
        new ActionEvent("show_step11_fragment_action", extra).post();
    }

    protected void goToNextStep(){
        Step2Fragment_pad step2Fragment = new Step2Fragment_pad();
        // The fragment's own arguments are forwarded to step two without changes, so whatever
        // values the previous step put there pass through as they are.
        Bundle extra = getArguments();
        step2Fragment.setArguments(extra);
        FragmentNavigator.showSmartConfigStep2(this,extra);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartconfig_step11_pad, container, false);
        return rootView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent2){
            // Other flags are ignored, so events aimed at other steps do not advance this one.
            if(("show_step11_fragment_action").equals(((ActionEvent2)event).getBundle().getString("go_next_fragment_flag"))){
                goToNextStep();
            }
        }
    }

    @Override
    protected void initExtra() {

    }
}
