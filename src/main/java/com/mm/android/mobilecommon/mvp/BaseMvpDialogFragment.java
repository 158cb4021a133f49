/*
 * Gives a dialog fragment the hooks of a presenter-based page. The presenter is set up in
 * onCreate, before any view exists, and the views and then the data are set up once the view is
 * created. It answers IBaseView calls by turning string resources into text and passing them to
 * the base class's toast and progress helpers.
 */
package com.mm.android.mobilecommon.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.mm.android.mobilecommon.base.BaseDialogFragment;

/** A dialog page with a presenter, set up like BaseMvpFragment. */
public class BaseMvpDialogFragment<T> extends BaseDialogFragment implements IBaseView {
    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    protected void initPresenter() {
    }

    protected void initView(View view) {
    }

    protected void initData() {
    }

    @Override
    public Context getContextInfo() {
        return getActivity();
    }

    @Override
    public void showToastInfo(int resId, int code) {
        showToastInfo(getString(resId), code);
    }

    @Override
    public void showToastInfo(String msg, int code) {
        // Code 0 means a plain toast; any other code goes to the error toast along with that code.
        if (code == 0) {
            showToast(msg);
        } else {
            showErrorToast(msg, code);
        }
    }

    @Override
    public void showProgressDialog(int resId, boolean cancelable) {
        showProgressDialog(getString(resId), cancelable);
    }

    @Override
    public void cancelProgressDialog() {
        dismissProgressDialog();
    }
}
