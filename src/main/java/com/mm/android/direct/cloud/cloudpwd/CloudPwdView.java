package com.mm.android.direct.cloud.cloudpwd;

/** The page that resets a device's cloud-record password with a code sent to the account. */
public interface CloudPwdView {
    void startCountDown(int sec);

    void goToConfirmPassword();

    void hideLoading();

    void showMessage(int strResID, int style);
}
