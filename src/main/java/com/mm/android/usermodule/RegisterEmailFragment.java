/*
 * Configures the first page for email registration: title, email hint and icon, with the agreement
 * row shown and the phone switch and country tip hidden. A single watcher on the username and
 * password fields, plus an override of the checkbox toggle, re-evaluates whether submit may be
 * enabled. Submit turns on only when the email is valid, the password has at least 8 characters,
 * the agreement is ticked and a code has been entered.
 */
package com.mm.android.usermodule;

import android.text.Editable;

import com.mm.android.mobilecommon.entity.user.UserConstants;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;

public class RegisterEmailFragment extends BaseVerificationStep1Fragment {

    @Override
    public UserConstants.PageType getPageType() {
        return UserConstants.PageType.Register;
    }

    @Override
    public UserConstants.AccountType getAccountType() {
        return UserConstants.AccountType.Email;
    }

    @Override
    public void setupViews() {
        setTitleText(R.string.user_register_register_account);

        setCountryTipVisible(false);
        setChangeMethodVisible(false);
        setProtocolLayoutVisible(true);

        setUsernameHint(R.string.user_register_or_forget_pwd_please_input_email);
        setChangeMethodText(R.string.user_forget_pwd_get_password_by_phone);

        setAccountIconResource(R.drawable.user_module_icon_account_email);
        setUsernameWatcher(textWatcher);
        setPasswordWatcher(textWatcher);

        // Starts disabled until the first edit or toggle re-evaluates the checks.
        setSubmitEnabled(false);
    }

    /**
     * setupViews attaches this watcher to the username and password fields only, so typing in the
     * code field alone does not run it.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            setSubmitEnabled(isUsernameValid() && isPasswordLongEnough() && isProtocolAccepted() && isValidCodeFilled());
        }
    };

    @Override
    public void toggleProtocolCheck() {
        // Ticking the box fires no text-change event, so the submit state is recomputed here after
        // the flip.
        super.toggleProtocolCheck();
        setSubmitEnabled(isUsernameValid() && isPasswordLongEnough() && isProtocolAccepted() && isValidCodeFilled());
    }
}
