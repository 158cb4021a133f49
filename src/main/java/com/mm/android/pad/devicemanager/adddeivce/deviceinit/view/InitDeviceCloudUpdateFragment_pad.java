/*
 * Lets the user choose two cloud options before finishing device setup. It then runs a cloud
 * update task against the device, using the MAC and password given to newInstance and the fixed
 * user name "admin". The options are the selected states of two image views, both on by default
 * and flipped by taps. When the task reports back, the screen posts an event chosen from the
 * fromAlarmBox, fromDoor and isAP flags, then closes the whole activity whatever the result code.
 * A close event from the title bar instead restarts the add-device flow at the type choice for the
 * same device kind.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.state.AddDeviceHolder;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.buss.commonmodule.cloud.CloudUpdateListener;
import com.mm.buss.commonmodule.cloud.CloudUpdateTask;

public class InitDeviceCloudUpdateFragment_pad extends BaseMvpFragment implements
        View.OnClickListener, CloudUpdateListener {

    private ImageView check1Image;
    private ImageView check2Image;
    private TextView addDeviceText;

    /**
     * Every value goes into the arguments bundle, and later methods read them back through
     * getArguments(). The fragment therefore needs to be built through this factory.
     */
    public static Fragment newInstance(String mac,
                                       String password,
                                       String p2p,
                                       boolean fromAlarmBox,
                                       boolean fromDoor,
                                       boolean isAP) {
        Bundle args = new Bundle();
        args.putString("mac", mac);
        args.putString("pwd", password);
        args.putString("p2p", p2p);
        args.putBoolean("fromAlarmBox", fromAlarmBox);
        args.putBoolean("fromDoor", fromDoor);
        args.putBoolean("isAP", isAP);
        Fragment fragment = new InitDeviceCloudUpdateFragment_pad();
        fragment.setArguments(args);
        return fragment;
    }

    private void startCloudUpdate() {
        // The selected state is the switch value: true means the option is on.
        boolean cloudPaasInternalSwitch = check1Image.isSelected();
        boolean cloudPaasExternalSwitch = check2Image.isSelected();
        CloudUpdateTask cloudUpdateTask = new CloudUpdateTask(cloudPaasInternalSwitch, cloudPaasExternalSwitch, this);
        // The task receives its three parameters in the order MAC, user name, password.
        cloudUpdateTask
                .execute(getArguments().getString("mac"), "admin", getArguments().getString("pwd"));
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View contentView) {
        Bundle bundle = new Bundle();
        bundle.putString("add_device_title_intent",getString(R.string.device_cloud_update));
        // onMessageEvent compares against this action name to tell its own close event apart from
        // those of other screens.
        new ActionEvent("show_init_cloud_update_fragment_action",bundle).post();

        check1Image = (ImageView) contentView.findViewById(R.id.check1);
        check2Image = (ImageView) contentView.findViewById(R.id.check2);
        check1Image.setOnClickListener(this);
        check2Image.setOnClickListener(this);
        // Both options start on, so an untouched screen runs the update with both switches true.
        check1Image.setSelected(true);
        check2Image.setSelected(true);

        contentView.findViewById(R.id.init_success_add_device)
                .setOnClickListener(this);
        addDeviceText = (TextView) contentView.findViewById(R.id.add_device_text);
        // In AP mode the button shows the plain "done" text.
        if(getArguments().getBoolean("isAP")){
            addDeviceText.setText(R.string.common_button_done);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_device_cloud_update_pad, container, false);
        return contentView;
    }

    @Override
    public void onUpdateResult(int result) {
        // The wait dialog opened by beginUpdate is dismissed before any branch runs, so it is gone
        // before the activity finishes below.
        dismissProgressDialog();
        LogHelper.i("info","resultCode="+result,null);
        // Branch order matters: fromAlarmBox wins over fromDoor, and the last branch covers every
        // other case. The alarm-box and door posts are skipped in AP mode, but the last branch
        // posts whether or not isAP is set. The result code is only logged and does not affect
        // which branch runs.
        if (getArguments().getBoolean("fromAlarmBox")) {
            if(!getArguments().getBoolean("isAP")) {
                Bundle bundle = new Bundle();
                // The alarm-box event carries an int action and type, while the door and cctv
                // events carry type "add" and deviceType 0. Each event sets its own flag value
                // naming a different detail popup.
                bundle.putInt("action",1);
                bundle.putInt("type",0);
                bundle.putString("p2p", getArguments().getString("p2p"));
                bundle.putString("pwd",getArguments().getString("pwd"));
                bundle.putString("device_manager_3page_flag_key","device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag");
                new ActionEvent("device_manager_3page_action",bundle).post();
            }
        }
        else if (getArguments().getBoolean("fromDoor")) {

            if(!getArguments().getBoolean("isAP")) {
                Bundle bundle = new Bundle();
                bundle.putString("type","add");
                bundle.putInt("deviceType",0);
                bundle.putString("p2p", getArguments().getString("p2p"));
                bundle.putString("pwd",getArguments().getString("pwd"));
                bundle.putString("device_manager_3page_flag_key","device_manager_cctvmainactivity_door_detail_popup_fragment_flag");
                new ActionEvent("device_manager_3page_action",bundle).post();
            }
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("type","add");
            bundle.putInt("deviceType",0);
            bundle.putString("p2p", getArguments().getString("p2p"));
            bundle.putString("pwd",getArguments().getString("pwd"));
            bundle.putString("device_manager_3page_flag_key","device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag");
            new ActionEvent("device_manager_3page_action",bundle).post();
        }
        // The activity is finished after every result, success or not.
        getActivity().finish();
    }

    protected void beginUpdate() {
        showProgressDialog(R.string.common_msg_wait, false);
        startCloudUpdate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check1:
                // A tap flips the image's selected state, which startCloudUpdate later reads as
                // the switch value.
                view.setSelected(!view.isSelected());
                break;
            case R.id.check2:
                view.setSelected(!view.isSelected());
                break;
            case R.id.init_success_add_device:
                beginUpdate();
                break;
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if(event instanceof ActionEvent2){
            if( "title_second_close_action".equals(event.getAction())){
                // Only the close event whose flag names this screen's title action is handled. The
                // device name follows the same priority as onUpdateResult: alarm, then door, then
                // cctv.
                if("show_init_cloud_update_fragment_action".equals(((ActionEvent2) event).getBundle().getString("title_second_close_action_flag"))){
                    String deviceName;
                    if (getArguments().getBoolean("fromAlarmBox")) {
                        deviceName = "alarm";
                    } else if (getArguments().getBoolean("fromDoor")) {
                        deviceName = "door";
                    } else{
                        deviceName = "cctv";
                    }

                    // The kind is stored in the shared AddDeviceHolder singleton and also passed
                    // to the navigation call, which replaces the back stack.
                    AddDeviceHolder.getInstance().setDeviceName(deviceName);
                    FragmentNavigator.showAddDeviceAddTypeReplacingStack(getFragmentManager(), deviceName);
                }
            }
        }
    }
}
