/*
 * Configures the first page for resetting a password by email. The agreement row and country tip
 * are hidden, and the switch to phone is shown except for app type 1. A watcher on the username
 * and password fields enables submit once the email is valid, the password has at least 8
 * characters and a code has been entered.
 */
package com.mm.android.usermodule;

import android.text.Editable;

import com.mm.android.mobilecommon.entity.user.UserConstants;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;

public class ResetPasswordEmailFragment extends BaseVerificationStep1Fragment {

    @Override
    public UserConstants.PageType getPageType() {
        return UserConstants.PageType.ResetPassword;
    }

    @Override
    public UserConstants.AccountType getAccountType() {
        return UserConstants.AccountType.Email;
    }

    @Override
    public void setupViews() {
        setTitleText(R.string.user_forget_pwd_forget_pwd);

        setCountryTipVisible(false);
        // The switch to phone is hidden for app type 1
        setChangeMethodVisible(AppSession.getAppConfig().getAppType() != 1);
        // With the agreement row hidden, the checkbox plays no part in enabling submit.
        setProtocolLayoutVisible(false);

        setUsernameHint(R.string.user_register_or_forget_pwd_please_input_email);
        setChangeMethodText(R.string.user_forget_pwd_get_password_by_phone);

        setAccountIconResource(R.drawable.user_module_icon_account_email);
        setUsernameWatcher(textWatcher);
        setPasswordWatcher(textWatcher);

        setSubmitEnabled(false);
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // getPageType always returns ResetPassword here, so only the else branch runs and the
            // checkbox is never consulted.
            if (getPageType() == UserConstants.PageType.Register) {
                setSubmitEnabled(isUsernameValid() && isPasswordLongEnough() && isValidCodeFilled() && isProtocolChecked());
            } else {
                setSubmitEnabled(isUsernameValid() && isPasswordLongEnough() && isValidCodeFilled());
            }
        }
    };
}
