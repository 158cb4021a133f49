/*
 * Page shown when a searched device reports it is already initialized. It clears the wizard title
 * and offers one button whose effect depends on the arguments. In the default flow it posts a
 * device_manager_3page_action event for the CCTV detail popup, with the serial as p2p. In
 * alarm-box or door flows it posts only when isAP is false. Every click then finishes the
 * activity.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class InitAlreadyFragment_pad extends BaseMvpFragment implements View.OnClickListener {

    /**
     * Serial number from the "sn" argument, filled in by initData and sent as p2p.
     */
    private String p2p;
    private TextView addButton;

    @Override
    protected void initView(View v) {
        Bundle title = new Bundle();
        title.putString("add_device_title_intent", "");
        new ActionEvent("show_init_already_fragment_action", title).post();

        addButton = (TextView) v.findViewById(R.id.init_already_add_device);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.init_already_add_device:
                // fromAlarmBox takes priority over fromDoor when both are set. The alarm-box event
                // carries an int action and an int type, while the door and default events carry
                // type "add" and a deviceType.
                if (getArguments().getBoolean("fromAlarmBox")) {
                    if (!getArguments().getBoolean("isAP")) {
                        Bundle bundles2 = new Bundle();
                        bundles2.putInt("action", 1);
                        bundles2.putInt("type", 0);
                        bundles2.putString("p2p", p2p);
                        bundles2.putString("device_manager_3page_flag_key",
                                "device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag");
                        new ActionEvent("device_manager_3page_action", bundles2).post();
                    }
                } else if (getArguments().getBoolean("fromDoor")) {
                    if (!getArguments().getBoolean("isAP")) {
                        Bundle bundles2 = new Bundle();
                        bundles2.putString("type", "add");
                        bundles2.putInt("deviceType", 0);
                        bundles2.putString("p2p", p2p);
                        bundles2.putString("device_manager_3page_flag_key",
                                "device_manager_cctvmainactivity_door_detail_popup_fragment_flag");
                        new ActionEvent("device_manager_3page_action", bundles2).post();
                    }
                } else {
                    Bundle bundles2 = new Bundle();
                    bundles2.putString("type", "add");
                    bundles2.putInt("deviceType", 0);
                    bundles2.putString("p2p", p2p);
                    bundles2.putString("device_manager_3page_flag_key",
                            "device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundles2).post();
                }
                // The activity finishes even in the AP branches where no event is posted, so in AP
                // alarm-box and door flows the button only closes the wizard, matching its Done
                // label.
                getActivity().finish();
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_init_already_fragment_pad, container, false);
    }

    @Override
    protected void initData() {
        // Uses addButton, so initView must already have run. With isAP set, the button reads Done
        // instead of the add label.
        p2p = getArguments().getString("sn");
        if (getArguments().getBoolean("isAP")) {//如果是AP逻辑，那么这个按钮改成完成
            addButton.setText(R.string.common_button_done);
        }
    }
}
