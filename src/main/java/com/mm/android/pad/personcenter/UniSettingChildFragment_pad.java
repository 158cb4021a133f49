/*
 * Shows the pad's top-level settings menu: a title bar with only the centre text left visible, and
 * four rows that each start a different flow. Local config, password protection and country change
 * post SettingEvents, and the country change also carries "type" = "Change" in a bundle. Reset
 * password first asks for the camera permission, then opens CaptureActivity_pad with request code
 * 124. The "result" string from that activity is sent to ResetPasswordManager with "Pad", with a
 * progress dialog shown until the callback reports success or failure in a toast.
 */
package com.mm.android.pad.personcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.account.ResetPasswordManager;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.buss.commonmodule.contract.CountrySelectContract;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class UniSettingChildFragment_pad extends BaseFragment implements View.OnClickListener {
    /**
     * Stored in onCreate and used for the permission request and for starting the capture
     * activity.
     */
    private Activity activity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.child_setting_pad, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
    }

    private void setupViews(View view) {
        view.findViewById(R.id.title_preview);
        ((ImageView) view.findViewById(R.id.title_left_image)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.common_setting);
        ((ImageView) view.findViewById(R.id.title_right_image)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title_right_text)).setVisibility(View.GONE);
        // These four rows share onClick, which tells them apart by view id.
        view.findViewById(R.id.local_config).setOnClickListener(this);
        view.findViewById(R.id.pwd_protect).setOnClickListener(this);
        view.findViewById(R.id.reset_pwd).setOnClickListener(this);
        view.findViewById(R.id.country_select_change).setOnClickListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pwd_protect) {
            new SettingEvent("display_pwd_protect").post();
        } else if (id == R.id.reset_pwd) {
            // Only a granted permission does anything; denial, close and finish leave the screen
            // as it is.
            HiPermission.create(this.activity).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
                @Override
                public void onDeny(String permission, int position) {
                }

                @Override
                public void onGuarantee(String permission, int position) {
                    Intent intent = new Intent(UniSettingChildFragment_pad.this.activity, CaptureActivity_pad.class);
                    intent.putExtra("type", "resetPwd");
                    // The capture activity is started through the stored activity with request
                    // code 124, the code onActivityResult checks for.
                    UniSettingChildFragment_pad.this.activity.startActivityForResult(intent, 124);
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onFinish() {
                }
            });
        } else if (id == R.id.local_config) {
            new SettingEvent("display_local_config").post();
        } else if (id == R.id.country_select_change) {
            SettingEvent settingEvent = new SettingEvent("display_change_country");
            Bundle bundle = new Bundle();
            bundle.putString("type", "Change");
            settingEvent.setBundle(bundle);
            settingEvent.post();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any non-null data arriving with code 124 is handled as a
        // scan result.
        if (requestCode == 124 && data != null) {
            handleScanResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleScanResult(Intent data) {
        showProgressDialog(R.string.common_msg_wait, false);
        // The callback runs after the request ends and always dismisses the progress dialog first.
        ResetPasswordManager.requestPasswordReset(new CountrySelectContract.CountrySelectView() {
            @Override
            public void onResult(int responseCode, String dataInfo) {
                UniSettingChildFragment_pad.this.dismissProgressDialog();
                // A responseCode of 1 counts as success; any other code shows the failure text
                // followed by dataInfo in parentheses.
                if (responseCode == 1) {
                    UniSettingChildFragment_pad.this.showToast(R.string.more_reset_request_success, 20000);
                    return;
                }
                UniSettingChildFragment_pad.this.showToast(UniSettingChildFragment_pad.this.getString(R.string.more_reset_request_failed) + "(" + dataInfo + ")", 0);
            }
        }, data.getStringExtra("result"), "Pad");
    }
}
