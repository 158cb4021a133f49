/*
 * Presents the second step of registration or password reset on a tablet, where the user types the
 * code sent to an account chosen earlier. initData reads the UserVerificationParameter from the
 * arguments into verifyParamter and shows where the code was sent. Every later request (resending
 * the code, register, reset) reuses that object, so initData has to run first. On success the
 * parameter, now holding the code, goes back to the calling activity with RESULT_OK and the
 * activity finishes. Errors go through handleError to a toast, an inline error or an
 * account-exists dialog.
 */
package com.mm.android.usermodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.ValidEditTextView_pad;
import com.mm.android.usermodule.widget.VerifyDialogHelper;

public class UserLoginStep3UserVerificationStep2Fragment_pad extends FragmentPresenter<BaseVerificationStep2Fragment> implements View.OnClickListener, ValidEditTextView_pad.OnValidCodeRequestListener {
    /**
     * Filled from the arguments in initData and given the typed code before each register or reset
     * call; finishWithResult returns it as the activity result.
     */
    public UserVerificationParameter verifyParamter;

    /**
     * Pops this step when the back stack holds more than one entry; with one or none the activity
     * is finished instead.
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    private void goToLogin() {
        // Starts the login container through ARouter with interceptors skipped, then finishes this
        // activity.
        ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").greenChannel().navigation(getActivity().getApplicationContext());
        getActivity().finish();
    }

    /**
     * 23002 always shows the account-exists dialog, and 23003 shows it only on the Register page,
     * else a toast. 23020 to 23022 appear inline on the form through showError instead of as a
     * toast. Every other code is a toast.
     */
    private void handleError(CloudStatusException e) {
        switch (e.errorCode) {
            case 23002:
            case 23003:
                // account already exists
                if (e.errorCode == 23002 || this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
                    showExistAccountDialog();
                    return;
                } else {
                    showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                    return;
                }
            case 23020:
            case 23021:
            case 23022:
                this.pageView.showError(ErrorMessages.getErrorMessage(e, getActivity()));
                return;
            default:
                showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                return;
        }
    }

    private void requestRegisterCode() {
        this.verifyParamter.setValidCode(this.pageView.getValidCode());
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        // The country defaults to an empty string here, with no locale fallback.
        String country = getArguments().getString("USER_VERIFICATION_PARAMETER_COUNTRYS", "");
        AppSession.getAccountService().register(this.verifyParamter, country, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                // Results that arrive after the fragment is detached are dropped. msg.what of 1 is
                // success, and anything else is handled as a CloudStatusException in msg.obj.
                if (UserLoginStep3UserVerificationStep2Fragment_pad.this.isAdded() && UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity() != null) {
                    UserLoginStep3UserVerificationStep2Fragment_pad.this.dismissProgressDialog();
                    if (msg.what == 1) {
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.showToastRes(R.string.user_register_register_success, 20000);
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.finishWithResult();
                    } else {
                        CloudStatusException e = (CloudStatusException) msg.obj;
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.handleError(e);
                    }
                }
            }
        });
    }

    /**
     * Same as registration, but it calls resetPassword, which takes no country.
     */
    private void requestResetCode() {
        this.verifyParamter.setValidCode(this.pageView.getValidCode());
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountService().resetPassword(this.verifyParamter, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                if (UserLoginStep3UserVerificationStep2Fragment_pad.this.isAdded() && UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity() != null) {
                    UserLoginStep3UserVerificationStep2Fragment_pad.this.dismissProgressDialog();
                    if (msg.what == 1) {
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.showToastRes(R.string.user_forget_pwd_forget_pwd_success, 20000);
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.finishWithResult();
                    } else {
                        CloudStatusException e = (CloudStatusException) msg.obj;
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.handleError(e);
                    }
                }
            }
        });
    }

    /**
     * Clears any inline error, then sets RESULT_OK with the parameter under
     * USER_VERIFICATION_PARAMETER so the starting activity can read it from its result, and
     * finishes.
     */
    private void finishWithResult() {
        this.pageView.hideError();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", this.verifyParamter);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void showExistAccountDialog() {
        // Defaults to the email message and switches to the phone message only for phone accounts.
        // The positive button finishes the activity.
        int key = R.string.user_register_register_failed_for_exist_email;
        if (this.pageView.getAccountType() == UserVerificationParameter.AccountType.Phone) {
            key = R.string.user_register_register_failed_for_exist_phone;
        } else if (this.pageView.getAccountType() == UserVerificationParameter.AccountType.Email) {
            key = R.string.user_register_register_failed_for_exist_email;
        }
        new LCAlertDialog.Builder(getActivity()).setMessage(key).setNegativeButton(R.string.common_button_cancel, null).setPositiveButton(R.string.user_register_register_failed_and_login_now, new LCAlertDialog.OnClickListener() {
            @Override
            public void onClick(LCAlertDialog dialog, int whichButton, boolean isCheck) {
                UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity().finish();
            }
        }).create().show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    protected void initListener() {
        this.pageView.setClickListeners(this, R.id.submit_button, R.id.title_back, R.id.back_to_login);
        this.pageView.setValidCodeClickListener(this);
        this.pageView.addValidCodeWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled as soon as the code is not blank; no other field is checked on
                // this step.
                UserLoginStep3UserVerificationStep2Fragment_pad.this.pageView.setSubmitEnabled(s.toString().trim().length() != 0);
            }
        });
    }

    @Override
    protected void initData() {
        // Stays null if the caller passed no parameter, and then no tip is set.
        this.verifyParamter = (UserVerificationParameter) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
        if (this.verifyParamter != null) {
            // Falls back to the raw account when the type is neither phone nor email; otherwise
            // the masked account is placed inside the sent-to message.
            String text = this.verifyParamter.getAccount();
            if (this.verifyParamter.getAccountType() == UserVerificationParameter.AccountType.Phone) {
                text = getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_phone_number, StringUtils.maskPhone(this.verifyParamter.getAccount()));
            } else if (this.verifyParamter.getAccountType() == UserVerificationParameter.AccountType.Email) {
                text = getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_email_address, StringUtils.maskEmail(this.verifyParamter.getAccount()));
            }
            this.pageView.setValidCodeTip(text);
        }
    }

    /**
     * Resends a code for the stored parameter without a password check. Success clears the typed
     * code, 2026 opens the verify dialog for phone or email, and other errors become a toast.
     */
    @Override
    public void onRequestCode() {
        showProgressDialog(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountService().sendValidCode(this.verifyParamter, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                if (UserLoginStep3UserVerificationStep2Fragment_pad.this.isAdded() && UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity() != null) {
                    UserLoginStep3UserVerificationStep2Fragment_pad.this.dismissProgressDialog();
                    if (msg.what == 1) {
                        UserLoginStep3UserVerificationStep2Fragment_pad.this.pageView.clearValidCode();
                        return;
                    }
                    CloudStatusException cse = (CloudStatusException) msg.obj;
                    switch (cse.errorCode) {
                        case 2026:
                            VerifyDialogHelper.show(UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity(), UserLoginStep3UserVerificationStep2Fragment_pad.this.pageView.getAccountType() == UserVerificationParameter.AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                            return;
                        default:
                            UserLoginStep3UserVerificationStep2Fragment_pad.this.showToast(ErrorMessages.getErrorMessage(cse, UserLoginStep3UserVerificationStep2Fragment_pad.this.getActivity()), 0);
                            return;
                    }
                }
            }
        });
    }

    /**
     * Chooses register or reset by page type; any other page type sends nothing.
     */
    public void submit() {
        this.verifyParamter.setValidCode(this.pageView.getValidCode());
        if (this.pageView.getPageType() == UserVerificationParameter.PageType.Register) {
            requestRegisterCode();
        } else if (this.pageView.getPageType() == UserVerificationParameter.PageType.ResetPassword) {
            requestResetCode();
        }
    }

    @Override
    protected Class<? extends BaseVerificationStep2Fragment> getViewClass() {
        return BaseVerificationStep2Fragment.getFragmentClass(getArguments().getInt("USER_VERIFICATION_TYPE", 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_button) {
            submit();
        } else if (id == R.id.title_back) {
            goBack();
        } else if (id == R.id.back_to_login) {
            goToLogin();
        }
    }
}
