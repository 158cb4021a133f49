/*
 * Shows the first step of binding, changing or exporting an account: the user enters a phone
 * number or email, and on submit a verification code is requested before the step-two fragment is
 * pushed. onAttach splits the incoming flag through ModeDecoder into accountType (channel) and
 * verificationType (mode). initViews, the text watchers, onClick and submitAccount all read those
 * two fields. The submit button is re-evaluated after every text change and agreement toggle: it
 * needs a valid phone or email, plus a checked agreement whenever the protocol row is visible. The
 * send-code callback either advances through goToStep2 or reports the error.
 */
package com.mm.android.usermodule.bind;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;
import com.mm.android.usermodule.widget.VerifyDialogHelper;

public class UserChangeStep1Fragment extends FragmentPresenter<com.mm.android.usermodule.ChangePasswordStep1Fragment> implements View.OnClickListener, CommonTitle.OnTitleClickListener {
    private int verificationType;
    private UserVerificationParameter.AccountType accountType;


    /**
     * Copies the arguments rather than editing them, so this fragment's own bundle stays unchanged
     * when the user comes back to it.
     */
    private void goToStep2(UserVerificationParameter parameter) {
        KeyboardUtils.hideSoftKeyboard(getActivity());

        Bundle bundle = new Bundle(getArguments());
        // In change mode the arguments already hold the current account under
        // USER_VERIFICATION_PARAMETER, which isSameAccount reads. The new account therefore goes
        // under a separate key, and step two receives both.
        if (5 == verificationType) {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER_NEW", parameter);
        } else {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER", parameter);
        }

        Fragment fragment = new com.mm.android.usermodule.UserChangeStep2Fragment_pad();
        fragment.setArguments(bundle);

        // Hiding instead of replacing keeps this step's view and typed text alive. The back-stack
        // entry lets a back press remove step two and reverse the slide animations.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left,
                        R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out)
                .hide(UserChangeStep1Fragment.this)
                .add(R.id.comment, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public static Fragment newInstance() {
        return new UserChangeStep1Fragment();
    }

    private void setupPhoneInput() {
        presenter.setTitleText(R.string.user_account_info_bind_phone_number);
        presenter.setCountryTipVisible(true);
        presenter.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_phone);
        presenter.setPhoneWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The phone must reach 11 characters and, when the protocol row is shown, the
                // agreement must be ticked. For example, ten digits leave the button disabled
                // whatever the checkbox says.
                boolean isLoginEnabled = isPhoneValid();

                if (presenter.isProtocolLayoutVisible()) {
                    isLoginEnabled = isLoginEnabled && isAgreementChecked();
                }
                presenter.setSubmitEnabled(isLoginEnabled);
            }
        });
        presenter.setAccountIcon(R.drawable.user_module_icon_login_account_w);
    }

    private void setupEmailInput() {
        presenter.setTitleText(R.string.user_account_info_bind_email_address);
        presenter.setCountryTipVisible(false);
        presenter.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_email);
        presenter.setEmailWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the phone watcher, with the email format check in place of the
                // length check.
                boolean isLoginEnabled = isEmailValid();
                if (presenter.isProtocolLayoutVisible()) {
                    isLoginEnabled = isLoginEnabled && isAgreementChecked();
                }
                presenter.setSubmitEnabled(isLoginEnabled);
            }
        });
        presenter.setAccountIcon(R.drawable.user_module_icon_login_account_w);
    }

    /**
     * Only change mode (5) can block. It returns true and shows a toast when the typed account
     * equals the one passed in the arguments, so submitAccount stops before any code is sent. With
     * no arguments, or in any other mode, it returns false.
     */
    private boolean isSameAccount() {
        if (5 == verificationType) {
            Bundle bundle = getArguments();
            if (null == bundle) {
                return false;
            }
            String info = ((UserVerificationParameter) bundle.getSerializable(
                    "USER_VERIFICATION_PARAMETER")).getAccount();
            if (info.equals(presenter.getUsername())) {
                if (UserVerificationParameter.AccountType.Phone == accountType) {
                    showToastRes(R.string.user_account_info_the_same_phone_number, 0);
                } else if (UserVerificationParameter.AccountType.Email == accountType) {
                    showToastRes(R.string.user_account_info_the_same_email_address, 0);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Both the submit button and the protocol row route through onClick below.
        presenter.setOnClickListener(this, R.id.submit_button,R.id.protocol);
        presenter.setOnTitleClickListener(this);
    }

    @Override
    public void onCommonTitleClick(int id) {
        // Id 0 acts as back: it hides the keyboard and pops a step, or finishes the activity when
        // only the first step is on the stack. This is the same count rule the activity's back
        // handler uses.
        switch (id) {
            case 0:
                KeyboardUtils.hideSoftKeyboard(getActivity());
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void initViews() {
        presenter.setSubmitEnabled(false);
        // The agreement row appears only for modes 2 and 3. Submit starts disabled until a watcher
        // or a toggle enables it.
        presenter.setProtocolLayoutVisible(3 == verificationType || 2 == verificationType ? true : false);
        if (UserVerificationParameter.AccountType.Phone == accountType) {
            setupPhoneInput();
        } else {
            setupEmailInput();
        }
        // Runs after setupPhoneInput or setupEmailInput, so the mode-specific title overrides the
        // bind title they set.
        if (5 == verificationType) {
            presenter.setTitleText(R.string.user_account_info_change_account);
            presenter.setProtocolLayoutVisible(false);
        } else if (7 == verificationType) {
            presenter.setTitleText(R.string.user_account_apply_export);
            presenter.setSubmitText(R.string.common_button_next_step);
        }
        // Both links are drawn in the module's blue without an underline and open the service or
        // privacy policy screens through the app service.
        presenter.setProtocolLinks(getResources().getString(R.string.user_register_service_policy),
                getResources().getString(R.string.user_register_privacy_policy), new ClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        AppSession.getAppService().goUserPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                }, new ClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        AppSession.getAppService().goPrivacyPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                });
    }

    public boolean isEmailValid() {
        return StringUtils.isEmail(presenter.getUsername());
    }

    public boolean isPhoneValid() {
        // Only length is checked, not content: any eleven characters pass, and ten do not.
        return presenter.getUsername().length() >= 11;
    }

    /**
     * Names the delegate type that the generic FragmentPresenter base works through via presenter.
     */
    @Override
    protected Class<com.mm.android.usermodule.ChangePasswordStep1Fragment> getDelegateClass() {
        return com.mm.android.usermodule.ChangePasswordStep1Fragment.class;
    }

    public boolean isAgreementChecked() {
        return presenter.isProtocolChecked();
    }

    public void submitAccount() {
        if (isSameAccount()) {
            return;
        }
        final UserVerificationParameter parameter = new UserVerificationParameter();
        parameter.setAccountType(accountType);
        // Bind is the default action; mode 5 turns it into a change and mode 7 into an export,
        // matching the titles set in initViews.
        UserVerificationParameter.VerificationType bindAction = UserVerificationParameter.VerificationType.BindAccount;
        if (5 == verificationType) {
            bindAction = UserVerificationParameter.VerificationType.ChangeAccount;
        } else if (7 == verificationType) {
            bindAction = UserVerificationParameter.VerificationType.ExportAccountInfo;
        }
        parameter.setVerificationType(bindAction);
        parameter.setAccount(presenter.getUsername());

        // The progress dialog stays up until the callback below dismisses it.
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountService().sendValidCode(parameter, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                // The reply can arrive after the fragment has left its activity. In that case
                // nothing is touched, so the dialog and messages are skipped.
                if ((isAdded()) && (getActivity() != null)) {
                    dismissProgressDialog();
                    // A what value of 1 is success and advances with the same parameter that was
                    // sent. Otherwise msg.obj is expected to carry a CloudStatusException.
                    if (msg.what == 1) {
                        goToStep2(parameter);
                    } else {
                        CloudStatusException e = (CloudStatusException) msg.obj;
                        // Error code 2026 opens the verification dialog, tagged by account
                        // channel, instead of a plain error toast.
                        if (e.errorCode == 2026) {
                            VerifyDialogHelper.show(getActivity(),
                                    accountType == UserVerificationParameter.AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                        } else {
                            showToastText(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the verification flag carries both the account channel and the operation mode
        int action = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        // Channel 0 selects phone input; every other channel value selects email.
        if (ModeDecoder.getChannel(action) == 0) {
            accountType = UserVerificationParameter.AccountType.Phone;
        } else {
            accountType = UserVerificationParameter.AccountType.Email;
        }
        // Set here because the Fragment lifecycle calls onAttach before creating the view, whose
        // setup reads both fields.
        verificationType = ModeDecoder.getMode(action);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_button) {
            submitAccount();
        } else if (id == R.id.protocol) {
            // Toggling the agreement changes no text, so the watchers' enable rule is applied
            // again here for the current account type.
            presenter.toggleProtocolCheck();
            if (accountType == UserVerificationParameter.AccountType.Phone) {
                boolean isButtonEnabled = isPhoneValid();
                if (presenter.isProtocolLayoutVisible()) {
                    isButtonEnabled = isButtonEnabled && isAgreementChecked();
                }

                presenter.setSubmitEnabled(isButtonEnabled);
            } else {
                boolean isButtonEnabled = isEmailValid();
                if (presenter.isProtocolLayoutVisible()) {
                    isButtonEnabled = isButtonEnabled && isAgreementChecked();
                }

                presenter.setSubmitEnabled(isButtonEnabled);
            }
        }
    }

}
