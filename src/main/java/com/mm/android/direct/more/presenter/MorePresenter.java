/*
 * Forwards a scanned reset QR text to ResetPasswordManager after showing a wait dialog on the
 * view. The answer goes to the given callback, not to this presenter.
 */
package com.mm.android.direct.more.presenter;

import com.mm.android.direct.manager.account.ResetPasswordManager;
import com.mm.android.direct.more.contract.MoreContract;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.buss.commonmodule.contract.CountrySelectContract;

/** The phone "more" screen: sends a device password reset request from a scanned QR code. */
public class MorePresenter<T> extends BasePresenter<MoreContract.MoreView> implements MoreContract.Presenter {

    public MorePresenter(MoreContract.MoreView view) {
        super(view);
    }

    @Override
    public void resetPassword(CountrySelectContract.CountrySelectView callback, String qrText, String clientType) {
        MoreContract.MoreView view = mViewRef.get();
        if (view != null) {
            // The dialog is shown only while the view is alive, but the request is sent either
            // way.
            view.showProgressDialog(com.mm.android.direct.indonesiaacepadLite.R.string.common_msg_wait, false);
        }
        ResetPasswordManager.requestPasswordReset(callback, qrText, clientType);
    }
}
