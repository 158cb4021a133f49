package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * Password protection (right pane): the switch of the app lock and, while it is on, changing its
 * password. Turning it on or changing the password opens the confirm page ("psd_comfirm");
 * turning it off drops the password.
 */
public class PasswordSettingFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    private ImageView protectSwitch;
    private View modifyRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pwd_setting_step1, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.local_cfg_pwd_protect);
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(this);
        protectSwitch = (ImageView) view.findViewById(R.id.set_pwd_protect_switch);
        protectSwitch.setOnClickListener(this);
        modifyRow = view.findViewById(R.id.set_pwd_modify);
        modifyRow.setOnClickListener(this);
    }

    /** Shown again each time the page comes back from the confirm page. */
    @Override
    protected void initData() {
        boolean enabled = LocalConfigManager.getInstance(getActivity()).isPasswordProtectEnabled();
        protectSwitch.setSelected(enabled);
        modifyRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_image) {
            getFragmentManager().popBackStack();
        } else if (id == R.id.set_pwd_protect_switch) {
            if (protectSwitch.isSelected()) {
                LocalConfigManager.getInstance(getActivity()).setPasswordProtectEnabled(false);
                initData();
            } else {
                new SettingEvent("psd_comfirm").post();
            }
        } else if (id == R.id.set_pwd_modify) {
            new SettingEvent("psd_comfirm").post();
        }
    }
}
