/*
 * Edits in memory whether one alarm-box input raises alarms, then sends the whole held config to
 * the device when save is tapped. The page registers with AlarmBoxConfigManager on creation and
 * unregisters in onDestroy, so only save results arriving between the two reach
 * onAlarmBoxConfigSaved, which shows a toast. The config comes in through the intent rather than
 * being read here. The title numbers inputs from 1, so input 0 shows as " 01".
 */
package com.mm.android.direct.cctv.remoteconfig.alarmboxin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.buss.config.alarmbox.AlarmBoxConfigManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.Locale;

/**
 * The config of one input of an alarm box wired to a device: whether the input raises alarms.
 * Extras: "deviceId", "chooseChannel" (the input) and "alamrNetInfo" (its config as read). Save
 * stores it on the device.
 */
public class AlarmboxInActivity extends BaseFragmentActivity implements AlarmBoxConfigManager.AlarmBoxConfigCallback {
    private DeviceInfo device;
    private int channel;
    private CFG_LOCAL_EXT_ALARME_INFO info;
    private ImageView enableButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_in_config_pad);
        device = DeviceManager.getInstance().getDeviceById(getIntent().getIntExtra("deviceId", -1));
        channel = getIntent().getIntExtra("chooseChannel", 0);
        info = (CFG_LOCAL_EXT_ALARME_INFO) getIntent().getSerializableExtra("alamrNetInfo");
        // Without the extra a fresh config is edited, so the toggle and save still have an object
        // to work on.
        if (info == null) {
            info = new CFG_LOCAL_EXT_ALARME_INFO();
        }
        ((TextView) findViewById(R.id.title_center)).setText(getString(R.string.remote_type_alarmbox_alarm_in)
                + String.format(Locale.US, " %02d", channel + 1));
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView save = (ImageView) findViewById(R.id.title_right_image);
        save.setBackgroundResource(R.drawable.title_save_btn);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the held config as toggled so far; the outcome arrives later through
                // onAlarmBoxConfigSaved, not here.
                AlarmBoxConfigManager.getInstance().saveConfig(device, channel, info);
            }
        });
        enableButton = (ImageView) findViewById(R.id.enable_btn);
        enableButton.setSelected(info.bEnable);
        findViewById(R.id.enable_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the held config changes, and the button follows it; nothing reaches the
                // device until save.
                info.bEnable = !info.bEnable;
                enableButton.setSelected(info.bEnable);
            }
        });
        // Registered after the views exist and removed in onDestroy, so a finished page stops
        // receiving results.
        AlarmBoxConfigManager.getInstance().addCallback(this);
    }

    @Override
    protected void onDestroy() {
        AlarmBoxConfigManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    /**
     * This page never asks for a read, so read answers are ignored.
     */
    @Override
    public void onGetAlarmBoxConfig(int errorID, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO info) {
    }

    @Override
    public void onAlarmBoxConfigSaved(int errorCode) {
        // A result that arrives while the page is closing shows no toast.
        if (isFinishing()) {
            return;
        }
        if (errorCode == 0) {
            Toast.makeText(this, R.string.common_msg_save_cfg_success, Toast.LENGTH_SHORT).show();
        } else {
            // Every nonzero code shows the same message, looked up by 20004 rather than by the
            // code received.
            Toast.makeText(this, ErrorMessages.getErrorMessage(20004, this), Toast.LENGTH_SHORT).show();
        }
    }
}
