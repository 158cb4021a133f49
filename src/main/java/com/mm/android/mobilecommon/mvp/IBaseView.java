package com.mm.android.mobilecommon.mvp;

import android.content.Context;

/** What a presenter may ask of its page. */
public interface IBaseView {
    Context getContextInfo();

    void showToastInfo(int resId, int code);

    void showToastInfo(String msg, int code);

    void showProgressDialog(int resId, boolean cancelable);

    void cancelProgressDialog();
}
