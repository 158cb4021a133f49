/*
 * Email verification step that must be passed before a new record-encryption password can be set.
 * The account is the session's email, shown masked. Tapping the countdown text asks
 * CloudPwdPresenter to send a code, and on success starts a 60-second countdown on that same text.
 * Tapping next sends the entered code for checking; on success it opens
 * EncryptionConfirmPwdActivity_pad with the device serial. When that activity returns result 163
 * with the "success" marker, this one passes the same data to its own caller and finishes. The
 * presenter and this view call each other through CloudPwdView and LoadCallback.
 */
package com.mm.android.pad.cloudstorage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.direct.cloud.cloudpwd.CloudPwdPresenter;
import com.mm.android.direct.cloud.cloudpwd.CloudPwdView;
import com.mm.android.direct.cloud.util.CodeCountDownTimer;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;

public class EncryptionForgetPwdActivity_pad extends BaseActivity implements View.OnClickListener, CloudPwdView {
    private TextView usernameText;
    private TextView countdownText;
    private Button nextButton;
    private ClearEditText codeInput;
    /**
     * The session's email; shown masked in the header and sent as the account in both the send
     * request and the verify request.
     */
    private String userName;
    private String deviceSn;
    private CodeCountDownTimer countDownTimer;
    private CloudPwdPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.encryption_step_code_pad);
        initData();
        initView();
    }

    private void initData() {
        presenter = new CloudPwdPresenter(this, this);
        Intent intent = getIntent();
        if (intent != null) {
            deviceSn = intent.getStringExtra("devSN");
            // Read only when an intent exists; otherwise userName stays null for display and for
            // both requests.
            userName = AppSession.getAccountService().getEmail();
        }
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        usernameText = (TextView) findViewById(R.id.account_username);
        usernameText.setText(StringUtils.maskAccount(userName));
        nextButton = (Button) findViewById(R.id.register_code_next);
        nextButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.register_code_count_down);
        countdownText.setText(R.string.cloud_valid_code_send);
        countdownText.setOnClickListener(this);
        codeInput = (ClearEditText) findViewById(R.id.register_code);
        // The pattern matches any character that is not an ASCII letter or digit. The code is
        // limited to 12 characters.
        codeInput.setFilters(new InputFilter[]{new BlankCharFilter("[^0-9A-Za-z]"), new InputFilter.LengthFilter(12)});
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled as soon as at least one character is entered; checking the code
                // is left to the server.
                if (s.toString().length() > 0) {
                    nextButton.setAlpha(1.0f);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setAlpha(0.5f);
                    nextButton.setEnabled(false);
                }
            }
        });

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = CommonUtility.dipToPx(this, 450.0F);
        layoutParams.width = CommonUtility.dipToPx(this, 416.0F);
        getWindow().setAttributes(layoutParams);
        setFinishOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.register_code_next:
                showProgressDialog(R.string.common_msg_wait, false);
                UserVerificationParameter bean = new UserVerificationParameter();
                bean.setAccountType(UserVerificationParameter.AccountType.Email);
                bean.setVerificationType(UserVerificationParameter.VerificationType.CloudStorage);
                bean.setAccount(userName);
                bean.setValidCode(codeInput.getText().toString().trim());
                // The reply arrives in a Message: what == 1 is success, and any other value
                // carries a CloudStatusException in obj.
                presenter.verifyValidCode(bean, new LoadCallback() {
                    @Override
                    public void onResult(Message msg) {
                        // Skips all UI work if the user has already left, so no dialog or toast is
                        // touched on a finishing activity.
                        if (!EncryptionForgetPwdActivity_pad.this.isFinishing()) {
                            dismissProgressDialog();
                            if (msg.what == 1) {
                                goToConfirmPassword();
                            } else {
                                CloudStatusException e = (CloudStatusException) msg.obj;
                                showToastText(ErrorMessages.getErrorMessage(e, EncryptionForgetPwdActivity_pad.this), 0);
                            }
                        }
                    }
                });
                break;
            // The countdown text also acts as the send or resend control for the verification
            // code.
            case R.id.register_code_count_down:
                showProgressDialog(R.string.common_msg_wait, false);
                UserVerificationParameter bean2 = new UserVerificationParameter();
                bean2.setAccountType(UserVerificationParameter.AccountType.Email);
                bean2.setVerificationType(UserVerificationParameter.VerificationType.CloudStorage);
                bean2.setAccount(userName);
                presenter.sendValidCode(bean2, new LoadCallback() {
                    @Override
                    public void onResult(Message msg) {
                        if (!EncryptionForgetPwdActivity_pad.this.isFinishing()) {
                            dismissProgressDialog();
                            if (msg.what == 1) {
                                showMessage(R.string.user_verify_valid_code_valid_code_sent, 20000);
                                // On success, 60 seconds is passed; startCountDown turns it into
                                // 60000 ms.
                                startCountDown(60);
                            } else {
                                CloudStatusException e = (CloudStatusException) msg.obj;
                                // Error 2026 gets its own message about reaching the limit; every
                                // other error uses the generic error-message lookup.
                                if (e.errorCode == 2026) {
                                    showToast(R.string.mobile_common_bec_user_valid_is_limit, 0);
                                } else {
                                    showToastText(ErrorMessages.getErrorMessage(e, EncryptionForgetPwdActivity_pad.this), 0);
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void startCountDown(int sec) {
        // Total time in milliseconds with 1000 ms ticks, for example 60 gives 60000 ms and 60
        // ticks; the timer updates countdownText.
        countDownTimer = new CodeCountDownTimer(this, countdownText, sec * 1000, 1000L);
        countDownTimer.start();
    }

    @Override
    public void goToConfirmPassword() {
        Intent intent = new Intent();
        intent.putExtra("devSN", deviceSn);
        intent.setClass(this, EncryptionConfirmPwdActivity_pad.class);
        // The result comes back through onActivityResult, which checks only the result code, not
        // 99.
        startActivityForResult(intent, 99);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showMessage(int strResID, int style) {
        showToast(strResID, style);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer writes to countdownText after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the confirm screen's success only when both code 163 and the "success" extra
        // match; any other result leaves this screen open.
        if (resultCode == 163) {
            if (data != null && "success".equals(data.getStringExtra("success"))) {
                setResult(163, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
