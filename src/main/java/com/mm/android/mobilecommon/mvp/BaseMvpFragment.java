package com.mm.android.mobilecommon.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * A fragment page with a presenter. The presenter is made in onCreate; once the subclass's
 * onCreateView has made the view, its views, listeners and data are set up in that order.
 */
public class BaseMvpFragment<T> extends BaseFragment implements IBaseView {
    protected T mPresenter;
    /** false when the page has set up its cached view itself, so onViewCreated leaves it alone. */
    protected boolean isReSetContentView = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isReSetContentView) return;
        initView(view);
        initListener();
        initData();
    }

    protected void initPresenter() {
    }

    protected void initView(View view) {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    @Override
    public Context getContextInfo() {
        return getActivity();
    }

    /** Code 20000 shows the success toast, other codes the error toast, 0 a plain toast. */
    public void showToast(String msg, int code) {
        if (code == 0) {
            showToast(msg);
        } else {
            showErrorToast(msg, code);
        }
    }

    public void showToast(int resId, int code) {
        if (getActivity() != null) {
            showToast(getString(resId), code);
        }
    }

    @Override
    public void showToastInfo(int resId, int code) {
        showToast(resId, code);
    }

    @Override
    public void showToastInfo(String msg, int code) {
        showToast(msg, code);
    }

    @Override
    public void showProgressDialog(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgressDialog(getString(resId), cancelable);
        }
    }

    @Override
    public void cancelProgressDialog() {
        dismissProgressDialog();
    }

    protected void hideSoftKeyboard() {
        hideSoftInput();
    }
}
