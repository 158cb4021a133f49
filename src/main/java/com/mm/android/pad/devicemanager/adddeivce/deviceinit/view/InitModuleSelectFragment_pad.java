/*
 * Offers a choice of device category before setup and sends each choice to the setup type
 * selection with two boolean flags. When the view is built it posts
 * show_init_module_select_fragment_action so the host shows the setup title. initData clears the
 * selected state held in the shared AddDeviceHolder. The back entry returns to the device type
 * step.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.state.AddDeviceHolder;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

public class InitModuleSelectFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_device_init_module_select_pad,container,false);
    }

    @Override
    protected void initView(View rootView) {
        // Unlike the password screen, the title bundle carries no right-side text.
        Bundle bundleToActivity = new Bundle();
        bundleToActivity.putString("add_device_title_intent",getString(R.string.add_devices_init));
        ActionEvent showInitModuleSelectFragmentAction =  new ActionEvent("show_init_module_select_fragment_action",bundleToActivity);
        showInitModuleSelectFragmentAction.post();


        rootView.findViewById(R.id.device_manager_add_device_type_cctv).setOnClickListener(this);
        rootView.findViewById(R.id.device_manager_add_device_type_vto).setOnClickListener(this);
        rootView.findViewById(R.id.device_manager_add_device_type_alarm).setOnClickListener(this);
        rootView.findViewById(R.id.device_manager_add_device_back).setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        AddDeviceHolder.getInstance().setSelected(false);

    }

    /**
     * cctv passes false,false, vto passes false,true and alarm passes true,false to
     * showInitTypeSelect. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.device_manager_add_device_type_cctv:{
                FragmentNavigator.showInitTypeSelect(this,false,false);
            }break;
            case R.id.device_manager_add_device_type_vto:{
                FragmentNavigator.showInitTypeSelect(this,false,true);
            }break;
            case R.id.device_manager_add_device_type_alarm:{
                FragmentNavigator.showInitTypeSelect(this,true,false);
            }break;
            case R.id.device_manager_add_device_back:{
                FragmentNavigator.popToDeviceTypeStep(this);
            }break;
            default:
                break;
        }
    }
}
