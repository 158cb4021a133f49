/*
 * Final step of the smart-config flow: it posts its title-bar setup, and the start-preview button
 * hands the flow back to device management. The "from" argument picks one of three detail popups:
 * cctv, door or alarm. Each one adds keys to the shared arguments Bundle, posts it as a
 * "device_manager_3page_action" event, and finishes the host Activity. Any other "from" value
 * makes the button do nothing.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

//智能配置第三步

public class Step3Fragment_pad extends BaseMvpFragment implements View.OnClickListener {
    
    
    @Override
    protected void initView(View view) {
        Bundle additionBundle = new Bundle();
        additionBundle.putString("add_device_title_intent", getString(R.string.smartconfig_step1));
        ActionEvent actionEvent = new ActionEvent("show_step3_fragment_action", additionBundle);
        actionEvent.post();
    
        TextView startPreview = (TextView) view.findViewById(R.id.start_preview);
        startPreview.setOnClickListener(this);
    }
    
    
    @Override
    protected void initPresenter() {
    
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.start_preview:
                // "from" is the same argument that chose the loading animation in step 2.
                String from = getArguments().getString("from");
                if("cctv".equals(from)) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceType", 5);
                    intent.putExtras(getArguments());
                    openCctvDetailPopup(intent);
                }else if("door".equals(from)){
                    openDoorDetailPopup();
                }else if("alarm".equals(from)){
                    openAlarmDetailPopup(5);
                }
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smartconfig_step3_pad, container, false);
        return rootView;
    }
    
    @Override
    protected void initData() {
    
    }
    
    /**
     * Unlike the other two popups, the alarm path stores "type" as an int, the given device type,
     * and adds "action" 1. Receivers must read "type" with the getter that matches the flag key.
     */
    private void openAlarmDetailPopup(int deviceType) {
        Bundle bundle = getArguments();
        bundle.putInt("type", deviceType);
        bundle.putInt("action", 1);
        bundle.putString("device_manager_3page_flag_key",
                "device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag");
        ActionEvent actionEvent = new ActionEvent("device_manager_3page_action", bundle);
        actionEvent.post();
        getActivity().finish();
    }
    
    /**
     * Builds the event from the arguments Bundle and ignores the passed Intent's contents. It sets
     * "type" to the string "add" and "deviceType" to 5.
     */
    private void openCctvDetailPopup(Intent intent) {
        Bundle bundle = getArguments();
        bundle.putInt("deviceType", 5);
        bundle.putString("type", "add");
        bundle.putString("device_manager_3page_flag_key",
                "device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag");
        ActionEvent actionEvent = new ActionEvent("device_manager_3page_action", bundle);
        actionEvent.post();
        
        getActivity().finish();
    }
    
    public void openDoorDetailPopup() {
        Bundle bundle = getArguments();
        bundle.putString("type", "add");
        bundle.putInt("deviceType", 5);
        bundle.putString("device_manager_3page_flag_key",
                "device_manager_cctvmainactivity_door_detail_popup_fragment_flag");
        ActionEvent actionEvent = new ActionEvent("device_manager_3page_action", bundle);
        actionEvent.post();
        // The event is posted before finish, so the receiver gets it while this Activity is
        // closing.
        getActivity().finish();
    }
}
