package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/**
 * A request to send or check a verification code for an account: who (account and its type),
 * what for (a page or a verification type), and the code the user typed. Register and reset
 * requests also carry the new password.
 */
public class UserVerificationParameter implements Serializable, UserConstants {
    /** What an account operation's code is for. */
    public enum VerificationType { BindAccount, ChangeAccount, ExportAccountInfo, AccountCancellation, CloudStorage }

    private String account;
    private AccountType accountType;
    private PageType pageType;
    private VerificationType verificationType;
    private String password;
    private String encodedPassword;
    private String validCode;

    public static UserVerificationParameter create(String account, VerificationType verificationType) {
        UserVerificationParameter parameter = new UserVerificationParameter();
        parameter.setAccount(account);
        parameter.setVerificationType(verificationType);
        return parameter;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public VerificationType getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(VerificationType verificationType) {
        this.verificationType = verificationType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncodedPassword() {
        return encodedPassword;
    }

    public void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }
}
