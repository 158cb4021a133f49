/*
 * Asks for the password of the secured network chosen in step 5 and sends it to the device in
 * soft-AP mode. The network arrives as a NET_WLAN_ACCESSPOINT_INFO under 'ssidInfo' in the
 * arguments, and its SSID is shown as text. Saving starts on a go-next event carrying this step's
 * flag. That event runs SoftApWifiTask with the device's IP, user name and password plus the
 * trimmed Wi-Fi password. onResult then goes to step 7 on success, or back to step 5 on failure.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.buss.commonmodule.task.SoftApWifiTask;

import java.io.UnsupportedEncodingException;

/**
 * 输入密码界面
 */
public class SoftAPStep6EditSSIDFragment_pad extends BaseMvpFragment implements View.OnClickListener, SoftApWifiTask.Callback {

    private PasswordEditTextEasy4Ip passwordView;

    private TextView ssidNameView;

    /**
     * Arguments bundle carried along the flow; onResult passes it on unchanged to step 7 or step
     * 5.
     */
    private Bundle args;

    private NET_WLAN_ACCESSPOINT_INFO ssidInfo;

    public static Fragment newInstance() {
        return new SoftAPStep6EditSSIDFragment_pad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.device_soft_ap_step6_edit_ssid_pad, container, false);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {
        args = getArguments();
        Bundle bundle = new Bundle();
        String nextText = getString(R.string.smartconfig_next);
        // Besides the title, this step supplies right-hand title text from the 'next' string. A
        // go-next event tagged with this step's flag then reaches onMessageEvent.
        bundle.putString("add_device_title_right_text_intent", nextText);
        String addDeviceTitle = getString(R.string.add_devices_wifi);
        bundle.putString("add_device_title_intent", addDeviceTitle);
        ActionEvent actionEvent = new ActionEvent("device_manager_softap_step6_fragment_flag", bundle);
        actionEvent.post();


        ssidNameView = (TextView) contentView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_name);
        passwordView = (PasswordEditTextEasy4Ip) contentView.findViewById(R.id.deivce_soft_ap_step6_edit_ssid_password);

        loadSsidInfo();
    }

    @Override
    protected void initPresenter() {
    }

    /**
     * With no arguments this does nothing and ssidInfo stays null. The UTF-8 decode does not
     * throw, because Java always provides that charset.
     */
    private void loadSsidInfo() {
        if (null != args) {
            ssidInfo = (NET_WLAN_ACCESSPOINT_INFO) args.getSerializable("ssidInfo");
            try {
                ssidNameView.setText(new String(ssidInfo.szSSID, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtility.isRapidTap()) {
            int id = v.getId();
            switch (id) {
                case R.id.title_left_image:
                    getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }

    protected void saveSsid() {
        // Trimming happens first, so a password of only spaces such as "   " counts as empty and
        // just shows the toast, while "  abc " is sent as "abc".
        if ("".equals(passwordView.getText().toString().trim())) {
            showToast(R.string.common_msg_pwd_modify_pwd_not_null, 0);
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        String deviceIp = args.getString("deviceIP");
        String deviceUserName = args.getString("userName");
        String devicePassword = args.getString("password");
        new SoftApWifiTask(this, deviceIp, deviceUserName, devicePassword, ssidInfo, passwordView.getText().toString().trim()).execute();
    }

    @Override
    public void onResult(int result) {
        hideProgressDialog();
        // On any result other than 1, the user goes back to the network list with the same bundle,
        // which still holds 'ssidInfo' from the last pick.
        if (result == 1) {
            showToast(R.string.emap_save_success, 20000);
            FragmentNavigator.showSoftAPStep7ConfirmNet(SoftAPStep6EditSSIDFragment_pad.this, args);
        } else {
            showToast(R.string.emap_save_failed, 0);
            FragmentNavigator.showSoftAPStep5WifiList(SoftAPStep6EditSSIDFragment_pad.this, args);
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Only a go-next event whose 'go_next_fragment_flag' matches the flag posted in initView
        // starts the save.
        if (event instanceof ActionEvent2 && "go_next_action".equals(event.getAction())) {
            Bundle args = ((ActionEvent2) event).getBundle();
            String fragmentFlag = args.getString("go_next_fragment_flag");
            if ("device_manager_softap_step6_fragment_flag".equals(fragmentFlag)) {
                saveSsid();
            }
        }
    }
}
