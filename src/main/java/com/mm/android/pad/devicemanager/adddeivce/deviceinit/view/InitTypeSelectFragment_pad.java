/*
 * Lets the user choose how a device joins the network (AP, wireless or wired) when adding a
 * camera, an alarm box or a door device. The factory stores two source flags in the arguments, and
 * every later step reads them back from there. initView posts a title event chosen from those
 * flags and wires the three option views. initData then hides the AP option unless either flag is
 * set, so initView has to run first. A click asks for camera permission and then opens the capture
 * screen through FragmentNavigator, passing the AP choice, both source flags and the wireless
 * choice.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class InitTypeSelectFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    private View apTypeView;
    private View wirelessTypeView;
    private View wiredTypeView;

    /**
     * Both flags may be true at once. Title selection in initView gives the alarm box precedence,
     * while the AP option only needs one of the two.
     */
    public static Fragment newInstance(boolean isFromAlarmBox, boolean isFromDoor) {
        Fragment fragment = new InitTypeSelectFragment_pad();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromAlarmBox", isFromAlarmBox);
        bundle.putBoolean("fromDoor", isFromDoor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = new Bundle();
        // Precedence is alarm box, then door, then camera. For example, fromAlarmBox=false and
        // fromDoor=true gives the door title, and both false gives the camera title.
        if (getArguments().getBoolean("fromAlarmBox")) {
            bundle.putString("add_device_title_intent", getString(R.string.fun_alarm_box));
        } else if (getArguments().getBoolean("fromDoor")) {
            bundle.putString("add_device_title_intent", getString(R.string.mian_menu_door));
        } else {
            bundle.putString("add_device_title_intent", getString(R.string.mian_menu_camera));
        }
        // The title is carried only in this event's bundle under the action name. Nothing in this
        // fragment sets a title itself, so any receiver must match this exact action string.
        new ActionEvent("show_init_type_select_fragment_action",bundle).post();
        // These fields are filled here and read by refreshApVisibility. Calling that method before
        // initView would dereference a null apTypeView.
        apTypeView = view.findViewById(R.id.device_manager_add_device_type_ap);
        apTypeView.setOnClickListener(this);
        wirelessTypeView = view.findViewById(R.id.device_manager_add_device_type_wireless);
        wirelessTypeView.setOnClickListener(this);
        wiredTypeView = view.findViewById(R.id.device_manager_add_device_type_wired);
        wiredTypeView.setOnClickListener(this);
    }

    /**
     * The AP type is only offered when adding an alarm box or a door device.
     */
    protected void refreshApVisibility() {
        if(getArguments().getBoolean("fromAlarmBox") || getArguments().getBoolean("fromDoor")){
            apTypeView.setVisibility(View.VISIBLE);
        }else{
            apTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        // AP visibility is decided once, from the arguments. It is not recomputed when the user
        // changes anything.
        refreshApVisibility();
    }


    @Override
    public void onClick(View v) {
        // All three options call the same navigator with different booleans. The first boolean is
        // true only for AP, and the last is true only for wireless, so wired passes false for
        // both.
        switch (v.getId()) {
            case R.id.device_manager_add_device_type_wired:
                HiPermission.create(getActivity()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        // onDeny and onGuarantee make the same call. The capture screen therefore
                        // opens whether camera permission is refused or granted. Any later change
                        // to handle refusal must edit both callbacks in every case.
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, false, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),false);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, false, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),false);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            case R.id.device_manager_add_device_type_wireless:
                HiPermission.create(getActivity()).checkSinglePermission("android.permission.CAMERA",new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        // Same as the wired case except that the last argument is true, which
                        // marks the wireless path.
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, false, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),true);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, false, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),true);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            case R.id.device_manager_add_device_type_ap:
                HiPermission.create(getActivity()).checkSinglePermission("android.permission.CAMERA",new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        // Only this case passes true as the first boolean. The option can only be
                        // clicked when refreshApVisibility left it visible, that is, for an alarm
                        // box or a door device.
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, true, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),false);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        FragmentNavigator.showInitCapture(InitTypeSelectFragment_pad.this, true, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false),false);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.add_device_init_type_select_pad, container, false);
    }
}
