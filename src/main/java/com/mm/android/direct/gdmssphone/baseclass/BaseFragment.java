package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The page base of the phone-era pages: the common base with toasts by string resource, a wait
 * dialog, and a main-thread handler whose messages reach handleMessage.
 */
public class BaseFragment extends com.mm.android.mobilecommon.base.BaseFragment {
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    /** Gets the messages sent to handler; nothing here. */
    public void handleMessage(Message msg) {
    }

    /** A second message hook that pages keep for their own senders; nothing here. */
    public void handleMessage3(Message msg) {
    }

    /** Whether the page is still as it was made, before the user has changed anything on it. */
    protected boolean initialState = true;

    protected void setInitialState(boolean initialState) {
        this.initialState = initialState;
    }

    /** A toast of text: code 20000 the success toast, another non-zero code the error toast, 0 a plain one. */
    public void showToastMessage(String msg, int code) {
        if (getActivity() == null) {
            return;
        }
        if (code == 0) {
            showToast(msg);
        } else {
            showErrorToast(msg, code);
        }
    }

    /** Code 20000 shows the success toast, another non-zero code the error toast, 0 a plain one. */
    public void showToast(int resId, int code) {
        if (getActivity() == null) {
            return;
        }
        if (code == 0) {
            showToastWithResId(resId);
        } else {
            showErrorToastWithResId(resId, code);
        }
    }

    /** A toast of text: code 20000 the success toast, another non-zero code the error toast, 0 a plain one. */
    public void showToast(String msg, int code) {
        showToastMessage(msg, code);
    }

    /** The same toast of a string resource, under the name some pages use. */
    public void showToastRes(int resId, int code) {
        showToast(resId, code);
    }

    /** The wait dialog with a string resource. */
    protected void showProgressDialog(int resId, boolean cancelable) {
        showLoading(resId, cancelable);
    }

    /** A third message hook that pages keep for their own senders; nothing here. */
    public void handleMessage2(Message msg) {
    }

    /** Told when the page is shown to the user or hidden (in a pager, or by hide and show); nothing here. */
    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibleChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onUserVisibleChanged(!hidden);
    }

    /**
     * The account was signed in on another phone: the page drops its wait dialog; the main
     * activity takes the user to the login page.
     */
    protected void handleLoginByOther() {
        dismissProgressDialog();
    }

    protected void showLoading(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgressDialog(getString(resId), cancelable);
        }
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }
}
