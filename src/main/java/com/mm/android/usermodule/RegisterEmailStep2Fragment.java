/*
 * Configures the second page for email registration: it sets the register title and starts the
 * code input's countdown as soon as the views are set up.
 */
package com.mm.android.usermodule;

import com.mm.android.mobilecommon.entity.user.UserConstants;

public class RegisterEmailStep2Fragment extends BaseVerificationStep2Fragment {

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
        clearValidCode();
    }
}
