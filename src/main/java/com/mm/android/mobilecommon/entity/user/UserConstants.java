package com.mm.android.mobilecommon.entity.user;

/** Kinds shared by the account pages and the verification requests they build. */
public interface UserConstants {
    /** What the account is: a phone number or an email address. */
    enum AccountType { Phone, Email }

    /** The page a verification code is for. */
    enum PageType { Register, ResetPassword }
}
