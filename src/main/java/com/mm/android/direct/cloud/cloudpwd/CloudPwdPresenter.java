package com.mm.android.direct.cloud.cloudpwd;

import android.content.Context;

import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;

/** Sends and checks the account's verification code before a cloud-record password is reset. */
public class CloudPwdPresenter {
    /** The page answers its own callbacks; the presenter only makes the calls. */
    public CloudPwdPresenter(Context context, CloudPwdView view) {
    }

    public void sendValidCode(UserVerificationParameter parameter, LoadCallback callback) {
        AppSession.getAccountService().sendValidCode(parameter, callback);
    }

    public void verifyValidCode(UserVerificationParameter parameter, LoadCallback callback) {
        AppSession.getAccountService().verifyValidCode(parameter, callback);
    }
}
