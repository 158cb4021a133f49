/*
 * Shows and edits the app lock setting stored in LocalConfigManager. showState reads the stored
 * switch and uses it to set the switch image and the visibility of the change-password row. It
 * runs at start, after switching off, and whenever PasswordConfirmActivity returns. Switching on
 * and changing the password both open PasswordConfirmActivity for a result, so those changes are
 * stored there, and this screen then redraws from storage.
 */
package com.mm.android.direct.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * Password protection, first step: the switch of the app lock and, while it is on, changing its
 * password. Turning it on or changing the password goes to PasswordConfirmActivity; turning it off
 * drops the password.
 */
public class PasswordSettingActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final int REQUEST_PASSWORD = 1;
    private ImageView protectSwitch;
    private View modifyRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd_setting_step1);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_back_btn_s);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_pwd_protect);
        protectSwitch = (ImageView) findViewById(R.id.set_pwd_protect_switch);
        protectSwitch.setOnClickListener(this);
        modifyRow = findViewById(R.id.set_pwd_modify);
        modifyRow.setOnClickListener(this);
        showState();
    }

    private void showState() {
        // Storage decides the state; the image's selected state only mirrors it.
        boolean enabled = LocalConfigManager.getInstance(this).isPasswordProtectEnabled();
        protectSwitch.setSelected(enabled);
        modifyRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void openPasswordConfirm() {
        startActivityForResult(new Intent(this, PasswordConfirmActivity.class), REQUEST_PASSWORD);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_image) {
            close();
        } else if (id == R.id.set_pwd_protect_switch) {
            // Selected means the lock is on. A tap on an on switch turns it off at once, while a
            // tap on an off switch only asks for a password and turns nothing on here.
            if (protectSwitch.isSelected()) {
                LocalConfigManager.getInstance(this).setPasswordProtectEnabled(false);
                showState();
            } else {
                openPasswordConfirm();
            }
        } else if (id == R.id.set_pwd_modify) {
            openPasswordConfirm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSWORD) {
            // Redrawn whatever the result code. A cancelled confirmation leaves storage unchanged,
            // so the redraw just shows the old state.
            showState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            // Back is consumed so the screen always leaves through close, with its result and
            // animation.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        // Always reports RESULT_OK, whether or not anything changed.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
