package com.mm.android.mobilecommon.entity.user;

/** The signed-in cloud user: the account (phone or email) and its country code. */
public class UserInfo {
    private final String account;
    private final String countryCode;

    public UserInfo(String account, String countryCode) {
        this.account = account;
        this.countryCode = countryCode;
    }

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
