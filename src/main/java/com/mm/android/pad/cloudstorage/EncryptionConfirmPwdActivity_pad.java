/*
 * Collects a new record-encryption password twice, checks it, sets it on the device identified by
 * the "devSN" extra, and reports success back to the activity that started this one. Typing in
 * either field runs the shared watcher, which enables the confirm button only while both fields
 * are non-empty. A valid click shows a progress dialog and passes pwdModifyAction and
 * modifyCallback to the AsyncTaskRunner. The action calls the device API and, on code 20000, also
 * saves the password in the local device record. The callback then dismisses the dialog, shows a
 * toast and, on success, finishes with result 163.
 */
package com.mm.android.pad.cloudstorage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.direct.cloud.util.PasswordInputFilter;
import com.mm.android.direct.cloud.util.PasswordRuleChecker;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.service.AppSession;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class EncryptionConfirmPwdActivity_pad extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the "devSN" extra in initData; checkInput rejects a new password equal to it,
     * and the API call and the DeviceDao lookup both use it.
     */
    private String deviceSn = "";

    private ClearPasswordEditText passwordInput;
    private ClearPasswordEditText confirmPasswordInput;
    private Button confirmButton;
    /**
     * Created in initData before the views get listeners, so it exists whenever the confirm button
     * can be clicked.
     */
    private AsyncTaskRunner pwdModifier;

    /**
     * Shared by both password fields, so an edit in either one re-checks both; the button is
     * dimmed to alpha 0.5 and disabled until both are non-empty.
     */
    private ClearPasswordEditText.TextChangeListener inputWatcher = new ClearPasswordEditText.TextChangeListener() {
        @Override
        public void beforeTextChanged(EditText editText, CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(EditText editText, Editable s) {
            if (isInputFilled()) {
                confirmButton.setAlpha(1.0f);
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setAlpha(0.5f);
                confirmButton.setEnabled(false);
            }
        }
    };

    /**
     * Receives the code emitted by pwdModifyAction. Only 20000 counts as success: it sets result
     * 163 with "success" under the key "success", which EncryptionForgetPwdActivity_pad checks and
     * forwards. Any other code only shows a failure toast and leaves the screen open for a retry.
     */
    Action1<Integer> modifyCallback = new Action1<Integer>() {
        @Override
        public void call(Integer code) {
            dismissProgressDialog();
            if (code == 20000) {
                showToast(R.string.common_msg_pwd_modify_success, 20000);
                Intent intent = new Intent();
                intent.putExtra("success", "success");
                setResult(163, intent);
                finish();
            } else {
                showToast(R.string.common_msg_pwd_modify_faild, 0);
            }
        }
    };

    /**
     * Emits exactly one code per run with onNext, whatever the outcome, and never calls
     * onCompleted or onError.
     */
    Observable.OnSubscribe pwdModifyAction = new Observable.OnSubscribe<Integer>() {
        @Override
        public void call(Subscriber<? super Integer> subscriber) {
            int code = JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().SetRecordCryptKey(deviceSn, getNewPassword()));

            // The local copy is written only after the device accepted the key, and only when the
            // account token and the new password are both non-empty.
            if (code == 20000) {
                String token = AppSession.getAccountService().getToken();
                if (token != null && token.length() != 0 && getNewPassword() != null && getNewPassword().length() != 0) {
                    // The DAO is opened for the current account's user name, so the cached
                    // password belongs to that account's device list.
                    DeviceDao deviceDao = DeviceDao.getInstance(EncryptionConfirmPwdActivity_pad.this, AppSession.getAccountService().getUsername(3));
                    DeviceEntity device = deviceDao.getDeviceBySN(deviceSn);
                    device.setCloudFreePwd(getNewPassword());
                    deviceDao.updateDevice(device);
                }
            }
            subscriber.onNext(code);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this line cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.encryption_step_password_pad);
        initData();
        initView();
    }

    private void initData() {
        pwdModifier = new AsyncTaskRunner();
        Intent intent = getIntent();
        if (intent != null) {
            deviceSn = intent.getStringExtra("devSN");
        }
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);

        passwordInput = (ClearPasswordEditText) findViewById(R.id.et_input_psw);
        passwordInput.setNeedEye(true);
        passwordInput.setCopyAble(true);
        // Each field is capped at 32 characters and also passes through PasswordInputFilter before
        // the text reaches the rule check.
        passwordInput.setFilters(new InputFilter[]{new PasswordInputFilter(), new InputFilter.LengthFilter(32)});
        passwordInput.setTextChangeListener(inputWatcher);
        passwordInput.requestFocus();

        confirmPasswordInput = (ClearPasswordEditText) findViewById(R.id.et_input_psw_again);
        confirmPasswordInput.setNeedEye(true);
        confirmPasswordInput.setCopyAble(true);
        confirmPasswordInput.setFilters(new InputFilter[]{new PasswordInputFilter(), new InputFilter.LengthFilter(32)});
        confirmPasswordInput.setTextChangeListener(inputWatcher);

        confirmButton = (Button) findViewById(R.id.encryption_confirm);
        confirmButton.setOnClickListener(this);

        // Sizes the window to a fixed 416 x 450 dp panel. Touches outside it are ignored so that
        // typing is not lost.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = CommonUtility.dipToPx(this, 450.0F);
        layoutParams.width = CommonUtility.dipToPx(this, 416.0F);
        getWindow().setAttributes(layoutParams);
        setFinishOnTouchOutside(false);
    }

    private boolean isInputFilled() {
        return !TextUtils.isEmpty(passwordInput.getText().toString()) && !TextUtils.isEmpty(confirmPasswordInput.getText().toString());
    }

    /**
     * Returns false after showing a toast for each failed rule, so two toasts are possible. For
     * example, a length-rule code such as 60002 plus a password equal to the serial gives two
     * toasts. Checker codes not listed in the switch count as a pass.
     */
    private boolean checkInput() {
        boolean result = true;
        String newPwd = getNewPassword();
        // Result codes of the password rule check
        switch (PasswordRuleChecker.checkPassword(newPwd, getConfirmPassword())) {
            case 59999:
            case 60002:
            case 60003:
                showToast(R.string.device_password_rule_length, 0);
                result = false;
                break;
            case 60001:
                showToast(R.string.common_msg_pwd_modify_dif_pwd, 0);
                result = false;
                break;
        }
        if (newPwd.equals(deviceSn)) {
            showToast(R.string.device_modify_password_rule_no_sn, 0);
            result = false;
        }

        return result;
    }

    /**
     * Trimmed, so "  abc " becomes "abc"; the rules, the API call and the cache all see the
     * trimmed value.
     */
    public String getNewPassword() {
        return passwordInput.getText().toString().trim();
    }

    public String getConfirmPassword() {
        return confirmPasswordInput.getText().toString().trim();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.encryption_confirm:
                if (checkInput()) {
                    // The dialog is not cancelable and is closed only in modifyCallback, so the
                    // user cannot start a second request while one is running.
                    showProgressDialog(R.string.common_msg_wait, false);
                    pwdModifier.execute(modifyCallback, pwdModifyAction);
                }
                break;
        }
    }

}
