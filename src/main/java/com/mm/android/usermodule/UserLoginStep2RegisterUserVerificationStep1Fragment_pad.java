/*
 * Runs the single-page register and reset-password form on a tablet, reading username, password,
 * account type, page type and code from its pageView. The concrete view class is picked from the
 * USER_VERIFICATION_TYPE argument. A submit click passes validatePassword, then buildVerifyParam,
 * then a register or resetPassword call on the account service; the code-request link goes through
 * buildVerifyParam to sendValidCode. Each service callback ignores results once the fragment is
 * detached, dismisses the progress dialog, and either moves on through onVerifySuccess or sends
 * the CloudStatusException to handleError.
 */
package com.mm.android.usermodule;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.eventbus.event.account.AccountEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;
import com.mm.android.usermodule.widget.VerifyDialogHelper;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Presenter bound to a BaseVerificationStep1Fragment view; it handles clicks on the view's buttons
 * and also the code-request link of the embedded ValidEditTextView_pad.
 */
public class UserLoginStep2RegisterUserVerificationStep1Fragment_pad extends FragmentPresenter<BaseVerificationStep1Fragment> implements View.OnClickListener, ValidEditTextView_pad.OnValidCodeRequestListener {
    /**
     * Maps service error codes to the UI. 23002 always opens the account-exists dialog, and 23003
     * opens it only on the Register page and is a toast otherwise. Every other code, including
     * 23020 to 23022, becomes a toast built by ErrorMessages.
     */
    private void handleError(CloudStatusException e) {
        switch (e.errorCode) {
            case 23002:
            case 23003:
                // account already exists
                if (e.errorCode == 23002 || this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
                    // The positive button returns to the step-1 screen so the user can log in; the
                    // negative button only closes the dialog.
                    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.user_register_register_failed_for_exist_email).setNegativeButton(R.string.common_button_cancel, null).setPositiveButton(R.string.user_register_register_failed_and_login_now, new CommonAlertDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int whichButton) {
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.backToStep1();
                        }
                    }).show();
                    return;
                } else {
                    showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                    return;
                }
            // These three codes end in the same toast as the default branch.
            case 23020:
            case 23021:
            case 23022:
                showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                return;
            default:
                showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                return;
        }
    }

    /**
     * On registration success the screen is replaced by the login fragment carrying the parameter,
     * through the hosting activity, which must be a UserLoginContainActivity_pad for the cast to
     * hold. On reset success the stack is popped to step 1 first, and then an AccountEvent with
     * the parameter is posted. Any other page type does nothing.
     */
    private void onVerifySuccess(UserVerificationParameter verifyParamater) {
        if (this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
            Fragment fragment = new UserLoginStep2LoginFragment_Pad();
            Bundle extras = new Bundle();
            extras.putSerializable("USER_VERIFICATION_PARAMETER", verifyParamater);
            fragment.setArguments(extras);
            ((UserLoginContainActivity_pad) getActivity()).showFragment(fragment);
            return;
        }
        if (this.pageView.getPageType() == UserVerificationParameter.PageType.ResetPassword) {
            backToStep1();
            Bundle resultExtras = new Bundle();
            resultExtras.putSerializable("USER_VERIFICATION_PARAMETER", verifyParamater);
            new AccountEvent("register_or_forget_success_action", resultExtras).post();
        }
    }

    public static Fragment newInstance() {
        return new UserLoginStep2RegisterUserVerificationStep1Fragment_pad();
    }

    private void goToLogin() {
        // greenChannel skips ARouter's interceptors. The login container is started with the
        // application context, and this activity is then finished.
        ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").greenChannel().navigation(getActivity().getApplicationContext());
        getActivity().finish();
    }

    /**
     * Hides the keyboard before popping so it does not stay open over the step-1 screen.
     */
    private void backToStep1() {
        hideSoftKeyboard();
        // Flag 0 pops every entry above the named step-1 entry but keeps that entry itself, so
        // step 1 is shown again.
        getFragmentManager().popBackStack("userLoginStep1Fragment_pad", 0);
    }

    /**
     * Sends registration with the code now typed. Nothing is sent when buildVerifyParam rejects
     * the password, and in that case it has already shown a toast.
     */
    private void requestRegisterCode() {
        final UserVerificationParameter verifyParamater = buildVerifyParam();
        if (verifyParamater != null) {
            verifyParamater.setValidCode(this.pageView.getValidCode());
            showProgressDialog(R.layout.user_module_common_progressdialog_layout);
            // The country comes from the arguments; when it is missing or empty, the device
            // locale's country code is used, for example US under an en_US locale.
            String country = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", "");
            if (TextUtils.isEmpty(country)) {
                country = Locale.getDefault().getCountry();
            }
            AppSession.getAccountService().register(verifyParamater, country, new LoadCallback() {
                @Override
                public void onResult(Message msg) {
                    // The request is asynchronous, so the result is dropped if the fragment was
                    // detached meanwhile, before any UI call needs the activity. msg.what of 1
                    // means success; any other value is treated as failure, and msg.obj is cast to
                    // CloudStatusException.
                    if (UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.isAdded() && UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity() != null) {
                        UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.dismissProgressDialog();
                        if (msg.what == 1) {
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.showToastRes(R.string.user_register_register_success, 20000);
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.onVerifySuccess(verifyParamater);
                        } else {
                            CloudStatusException e = (CloudStatusException) msg.obj;
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.handleError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as registration, but it calls resetPassword, which takes no country, and shows the
     * reset success text.
     */
    private void requestResetCode() {
        final UserVerificationParameter verifyParamater = buildVerifyParam();
        if (verifyParamater != null) {
            verifyParamater.setValidCode(this.pageView.getValidCode());
            showProgressDialog(R.layout.user_module_common_progressdialog_layout);
            AppSession.getAccountService().resetPassword(verifyParamater, new LoadCallback() {
                @Override
                public void onResult(Message msg) {
                    if (UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.isAdded() && UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity() != null) {
                        UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.dismissProgressDialog();
                        if (msg.what == 1) {
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.showToastRes(R.string.user_forget_pwd_forget_pwd_success, 20000);
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.onVerifySuccess(verifyParamater);
                        } else {
                            CloudStatusException e = (CloudStatusException) msg.obj;
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.handleError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null after a toast when StringUtils.isValidPassword rejects the password. Otherwise
     * it copies account type, page type, username and password from the view and adds the encoded
     * password. The valid code is not set here; callers that need it set it afterwards.
     */
    private UserVerificationParameter buildVerifyParam() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        if (!StringUtils.isValidPassword(this.pageView.getPassword())) {
            showToastRes(R.string.user_register_or_forget_pwd_pwd_setted_too_simple, 0);
            return null;
        }
        UserVerificationParameter verifyParamater = new UserVerificationParameter();
        verifyParamater.setAccountType(this.pageView.getAccountType());
        verifyParamater.setPageType(this.pageView.getPageType());
        verifyParamater.setAccount(this.pageView.getUsername());
        verifyParamater.setPassword(this.pageView.getPassword());
        verifyParamater.setEncodedPassword(StringUtils.encodePassword(this.pageView.getPassword()));
        return verifyParamater;
    }

    @Override
    protected void initListener() {
        super.initListener();
        this.pageView.setClickListeners(this, R.id.submit_button, R.id.protocol, R.id.change_method, R.id.title_back, R.id.back_to_login, R.id.iv_protocol_check);
        this.pageView.setValidCodeClickListener(this);
        // Recomputes the submit state whenever the code text changes. Submit needs a non-blank
        // code, a valid username and a long-enough password, and on the Register page also the
        // ticked protocol box.
        this.pageView.addValidCodeWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
                    UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.setSubmitEnabled((s.toString().trim().length() == 0 || !UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.isUsernameValid() || !UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.isPasswordLongEnough() || !UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.isProtocolChecked()) ? false : true);
                } else {
                    UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.setSubmitEnabled((s.toString().trim().length() == 0 || !UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.isUsernameValid() || !UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.isPasswordLongEnough()) ? false : true);
                }
            }
        });
    }

    /**
     * True when any character of the input falls in the pattern's class of Chinese ideographs and
     * full-width punctuation; find searches the whole string, so one such character is enough.
     */
    public boolean containsChinese(String strName) throws PatternSyntaxException {
        Pattern p = Pattern.compile("[一-龥。；，：“”（）、？《》]");
        return p.matcher(strName).find();
    }

    @Override
    protected void initData() {
        super.initData();
        // Both policy links are drawn in the module's red without underline, and a tap opens the
        // matching policy page through the app service.
        this.pageView.setProtocolLinks(getResources().getString(R.string.user_register_service_policy), getResources().getString(R.string.user_register_privacy_policy), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppSession.getAppService().goUserPolicy(UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getResources().getColor(R.color.user_module_text_red));
            }
        }, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppSession.getAppService().goPrivacyPolicy(UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getResources().getColor(R.color.user_module_text_red));
            }
        });
    }

    /**
     * Runs before submit. It fails with the device_password_rule toast if the password holds a
     * space, quote, double quote, semicolon, colon, ampersand or Chinese character. It fails with
     * the length-rule toast if the password is shorter than 8 or made of one character category
     * only.
     */
    public boolean validatePassword() {
        String password = this.pageView.getPassword();
        String password1 = this.pageView.getPassword();
        char[] chars = password.toCharArray();
        int digitCount = 0;
        int lowerCase = 0;
        int upperCase = 0;
        for (char cchar : chars) {
            if (Character.isDigit(cchar)) {
                digitCount++;
            } else if (Character.isLowerCase(cchar)) {
                lowerCase++;
            } else if (Character.isUpperCase(cchar)) {
                upperCase++;
            }
        }
        // special_count2 counts characters that are neither digits nor lower- or upper-case
        // letters, e.g. "ab#1" gives 1 digit, 2 lower, 0 upper and 1 special.
        int special_count = (chars.length - digitCount) - lowerCase;
        int special_count2 = special_count - upperCase;
        if (!password.equals(password1)) {
            return false;
        }
        if ((!(password.contains(" ") | password.contains("'")) && !password.contains("\"") && !password.contains(";") && !password.contains(":") && !password.contains("&")) && !containsChinese(password)) {
            // Requires at least 8 characters from more than one category. "abcdefgh" has lowerCase
            // 8, equal to its length, and fails. "abcd1234", with 4 digits and 4 lower-case
            // letters, passes.
            if (password.length() >= 8 && chars.length != digitCount && chars.length != lowerCase && chars.length != upperCase && chars.length != special_count2) {
                return true;
            }
            showToastRes(R.string.device_password_rule_length, 0);
            return false;
        }
        showToastRes(R.string.device_password_rule, 0);
        return false;
    }

    /**
     * Dispatches by page type; any other page type sends nothing.
     */
    public void submitVerification() {
        if (this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
            requestRegisterCode();
        } else if (this.pageView.getPageType() == UserVerificationParameter.PageType.ResetPassword) {
            requestResetCode();
        }
    }

    @Override
    public Class<? extends BaseVerificationStep1Fragment> getViewClass() {
        // The view class depends on the USER_VERIFICATION_TYPE argument, 0 when absent, so one
        // presenter can drive different verification layouts.
        return BaseVerificationStep1Fragment.getFragmentClass(getArguments().getInt("USER_VERIFICATION_TYPE", 0));
    }

    /**
     * Replaces this fragment with a fresh one whose type is ModeDecoder.convertChannel of the
     * current type. Only the type is put into the new arguments, so the country argument is not
     * carried over. commitAllowingStateLoss lets the commit run even after the activity's state
     * has been saved.
     */
    public void switchVerifyMethod() {
        Fragment fragment = newInstance();
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        Bundle args = new Bundle();
        args.putInt("USER_VERIFICATION_TYPE", ModeDecoder.convertChannel(type));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.userlogincontain_layout, fragment).commitAllowingStateLoss();
    }

    /**
     * Requesting a code also runs buildVerifyParam, so the password must pass isValidPassword
     * before any code is sent.
     */
    @Override
    public void onRequestCode() {
        UserVerificationParameter verifyParamater = buildVerifyParam();
        if (verifyParamater != null) {
            showProgressDialog(R.layout.user_module_common_progressdialog_layout);
            AppSession.getAccountService().sendValidCode(verifyParamater, new LoadCallback() {
                @Override
                public void onResult(Message msg) {
                    if (UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.isAdded() && UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity() != null) {
                        UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.dismissProgressDialog();
                        // On success the code field is emptied. Error 2026 opens the verify dialog
                        // tagged for phone or email by account type, and any other error is a
                        // toast.
                        if (msg.what == 1) {
                            UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.clearValidCode();
                            return;
                        }
                        CloudStatusException cse = (CloudStatusException) msg.obj;
                        switch (cse.errorCode) {
                            case 2026:
                                VerifyDialogHelper.show(UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity(), UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.pageView.getAccountType() == UserVerificationParameter.AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                                return;
                            default:
                                UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.showToast(ErrorMessages.getErrorMessage(cse, UserLoginStep2RegisterUserVerificationStep1Fragment_pad.this.getActivity()), 0);
                                return;
                        }
                    }
                }
            });
        }
    }

    /**
     * The protocol text and its check icon toggle the same box. Submit runs validatePassword
     * first, and the later submit path checks the password again through buildVerifyParam.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            if (validatePassword()) {
                submitVerification();
            }
        } else if (id == R.id.protocol) {
            this.pageView.toggleProtocolCheck();
        } else if (id == R.id.iv_protocol_check) {
            this.pageView.toggleProtocolCheck();
        } else if (id == R.id.change_method) {
            switchVerifyMethod();
        } else if (id == R.id.title_back) {
            backToStep1();
        } else if (id == R.id.back_to_login) {
            goToLogin();
        }
    }
}
