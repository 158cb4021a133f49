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

    protected void showLoading(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgressDialog(getString(resId), cancelable);
        }
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }
}
