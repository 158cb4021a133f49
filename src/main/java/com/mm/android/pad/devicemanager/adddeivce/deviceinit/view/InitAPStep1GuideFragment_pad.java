/*
 * First page of the access-point setup guide. It sends its title and "next" label to the wizard
 * header through an ActionEvent and picks the hotspot illustration. It then waits for the header's
 * next action. When that action carries this page's flag, it opens the Wi-Fi step with the same
 * arguments it received.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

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

public class InitAPStep1GuideFragment_pad extends BaseMvpFragment implements View.OnClickListener {

    private boolean fromAlarmBox; //是否来自报警主机初始化

    private String result;//扫一扫结果

    public static Fragment newInstance() {
        return new InitAPStep1GuideFragment_pad();
    }

    @Override
    protected void initView(View v) {
        // Arguments are required here. A missing fromAlarmBox entry defaults to false, which
        // selects the VTO picture below.
        fromAlarmBox = getArguments().getBoolean("fromAlarmBox", false);
        result = getArguments().getString("result");

        // 1/2页面，添加设备 ②设置WIFI网络，头部
        Bundle title = new Bundle();
        title.putString("add_device_title_intent", getString(R.string
                .device_soft_ap_config));
        title.putString("add_device_title_right_text_intent", getString(R.string
                .smartconfig_next));
        // The action string posted here is also this page's flag: the header sends it back as
        // go_next_fragment_flag, and onMessageEvent compares against it.
        new ActionEvent("show_init_ap_step1_fragment_action", title).post();

        ImageView hotspotImage = (ImageView) v.findViewById(R.id.alarmbox_step1_hotspot);
        //需要切换成vto的信息的，采取VTO动图
        if (!fromAlarmBox) {
            // Only non-alarm-box flows swap the image; alarm-box flows keep the picture the layout
            // sets.
            hotspotImage.setImageResource(R.drawable.hd_vto_body_vto_hotspot);
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        if (CommonUtility.isFastClick()) {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_init_ap_step1_guide_pad, container, false);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent2) {
            // 添加设备向导页面，header回调监听
            if ("go_next_action".equals(event.getAction())) {
                Bundle parent = ((ActionEvent2) event).getBundle();
                String currentFlag = parent.getString("go_next_fragment_flag");
                // Other pages also receive go_next_action, so the flag check keeps this page from
                // reacting to a next press meant for another step. The arguments are forwarded
                // unchanged, so step 2 still sees fromAlarmBox, fromDoor and result.
                if ("show_init_ap_step1_fragment_action".equals(currentFlag)) {
                    // 加载初始化的第二步，连接WIFI
                    FragmentNavigator.showInitAPStep2SetWifi(this, getArguments());
                }
            }
        }
    }

    @Override
    protected void initData() {

    }
}
