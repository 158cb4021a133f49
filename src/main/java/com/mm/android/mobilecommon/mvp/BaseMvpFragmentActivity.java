/*
 * Drives an activity page's setup in a fixed order in onCreate: layout, views, event wiring,
 * listeners, presenter, data, then the first fragment, so initData can already use the views and
 * the presenter. It registers with the default EventBus on create and unregisters on destroy, and
 * onMessageEvent receives each BaseEvent on the main thread. Toasts and one reused progress dialog
 * answer the IBaseView calls of its presenter.
 */
package com.mm.android.mobilecommon.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An activity page with a presenter. onCreate sets the layout, then the views and listeners, then
 * the presenter, then the data. It receives EventBus events while it lives.
 */
public class BaseMvpFragmentActivity<T> extends BaseFragmentActivity implements IBaseView {
    protected T mPresenter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it has already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initLayout();
        initView();
        bindEvent();
        initListener();
        initPresenter();
        initData();
        initFragment();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes, so it is not left attached to a
        // destroyed window.
        cancelProgressDialog();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void initLayout() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    /** The page's own event wiring, after its views; empty here. */
    protected void bindEvent() {
    }

    protected void initPresenter() {
    }

    protected void initData() {
    }

    /** Puts the page's first fragment in place, once the rest is set up. */
    protected void initFragment() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }

    @Override
    public Context getContextInfo() {
        return this;
    }

    public void showToast(int resId) {
        // This passes code 0, but showToastInfo does not read the code and always shows a plain
        // short toast.
        showToastInfo(getString(resId), 0);
    }

    public void showToast(int resId, int code) {
        showToastInfo(getString(resId), code);
    }

    @Override
    public void showToastInfo(int resId, int code) {
        showToastInfo(getString(resId), code);
    }

    @Override
    public void showToastInfo(final String msg, int code) {
        // also called from worker threads; a toast is shown on the main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseMvpFragmentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showProgressDialog(int resId, boolean cancelable) {
        // One dialog is made lazily and reused, so a call while it is showing only updates its
        // message and cancelable flag.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(resId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    @Override
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        cancelProgressDialog();
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
