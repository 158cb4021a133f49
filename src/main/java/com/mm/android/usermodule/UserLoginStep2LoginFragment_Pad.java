/*
 * Runs the pad login page inside UserLoginContainActivity_pad. initView wires the fields to one
 * text watcher that keeps the login button's state and the error tip in step with the input, and
 * initData then fills the fields. login sends the trimmed account and the encoded password to the
 * account service, and its LoadCallback either ends the flow or shows the refusal. The
 * forget-password link opens the verification page in the same window. onMessageEvent stores the
 * account of a finished reset, while the fields already on screen stay as they are.
 */
package com.mm.android.usermodule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.account.AccountEvent;
import com.mm.android.mobilecommon.eventbus.event.user.LoginResultEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The login page of the login flow: account and password (sent encoded). A registration hands its
 * account and password in "USER_VERIFICATION_PARAMETER"; otherwise the last account is filled in.
 * A refused login shows the server's reason on the page; a login closes the flow with RESULT_OK
 * and posts LoginResultEvent("0").
 */
public class UserLoginStep2LoginFragment_Pad extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Set in initView and read by the watcher, initData and login, so initView must run before any
     * of them.
     */
    private ClearEditText accountEdit;
    private ClearPasswordEditText passwordEdit;
    private Button loginButton;
    private TextView errorTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_module_userloginstep2_login_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.user_pwd_login_login);
        view.findViewById(R.id.title_left).setOnClickListener(this);
        accountEdit = (ClearEditText) view.findViewById(R.id.account_username);
        passwordEdit = (ClearPasswordEditText) view.findViewById(R.id.account_password);
        passwordEdit.setNeedEye(true);
        loginButton = (Button) view.findViewById(R.id.user_login_login_btn);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.user_login_forget_pwd).setOnClickListener(this);
        errorTip = (TextView) view.findViewById(R.id.error_tip);
        // Both fields share this watcher, so any edit hides the last error. The button is enabled
        // only while the trimmed account and the untrimmed password are both non-empty, so a
        // password of spaces still counts.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                errorTip.setVisibility(View.INVISIBLE);
                loginButton.setEnabled(getAccount().length() > 0 && passwordEdit.getText().length() > 0);
            }
        };
        accountEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void initData() {
        // getArguments is null when the page was made without a Bundle, and the last login user is
        // filled in instead.
        UserVerificationParameter registered = getArguments() == null ? null
                : (UserVerificationParameter) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        if (registered != null) {
            accountEdit.setText(registered.getAccount());
            passwordEdit.setText(registered.getPassword());
        } else {
            accountEdit.setText(AppSession.getAccountService().getLoginUser());
        }
        // Sets the button state from the values just filled in. An account "a" with an empty
        // password leaves it disabled.
        loginButton.setEnabled(getAccount().length() > 0 && passwordEdit.getText().length() > 0);
    }

    private String getAccount() {
        // Trimmed, so " bob " is both checked and sent as "bob".
        return accountEdit.getText().toString().trim();
    }

    private void login() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        errorTip.setVisibility(View.INVISIBLE);
        showProgressLayout(R.layout.user_module_common_progressdialog_layout);
        // The password is not trimmed and is encoded before it is sent.
        AppSession.getAccountService().login(getAccount(), StringUtils.encodePassword(passwordEdit.getText().toString()), new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                // The answer can arrive after the page has left its activity. Returning here keeps
                // it from touching views or calling finish on a null activity.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                cancelProgress();
                // As LoadCallback sets out, what 1 is success. Any other answer carries a
                // CloudStatusException in obj, which the cast relies on.
                if (msg.what == 1) {
                    // The event is posted before the activity closes with RESULT_OK.
                    new LoginResultEvent("0").post();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    errorTip.setText(ErrorMessages.getErrorMessage((CloudStatusException) msg.obj, getActivity()));
                    errorTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** The reset-password page (email, page 1) in the same window. */
    private void goToResetPassword() {
        // The reset-password page shares its fragment class with registration, and its arguments
        // pick the mode.
        Fragment fragment = UserLoginStep2RegisterUserVerificationStep1Fragment_pad.newInstance();
        Bundle args = new Bundle();
        args.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", AppSession.getAppService().getCountryCode((Context) getActivity()));
        // Packs the email channel with page 1, the reset-password mode: getMode(0x40000000, 1)
        // gives 0x40000001.
        args.putInt("USER_VERIFICATION_TYPE", ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 1));
        fragment.setArguments(args);
        ((UserLoginContainActivity_pad) getActivity()).showFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        // The title's left button hides the keyboard and pops the back stack, returning to the
        // page before this one.
        int id = v.getId();
        if (id == R.id.user_login_login_btn) {
            login();
        } else if (id == R.id.user_login_forget_pwd) {
            goToResetPassword();
        } else if (id == R.id.title_left) {
            KeyboardUtils.hideSoftKeyboard(getActivity());
            getFragmentManager().popBackStack();
        }
    }

    /** A reset password: its account (and new encoded password) is what the next login page fills in. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only a successful register or reset that comes with a Bundle is handled. Every other
        // event is ignored.
        if (event instanceof AccountEvent && "register_or_forget_success_action".equals(event.getAction())
                && event.getBundle() != null) {
            UserVerificationParameter p = (UserVerificationParameter) event.getBundle().getSerializable("USER_VERIFICATION_PARAMETER");
            // A parameter that is missing or has an empty account saves nothing.
            if (p != null && !TextUtils.isEmpty(p.getAccount())) {
                AppSession.getAccountService().saveLoginInfo(p.getAccount(), p.getEncodedPassword());
            }
        }
    }
}
