package com.mm.android.usermodule.base.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.usermodule.base.fragment.BaseFragment2;

/**
 * The presenter half of an account page: a Fragment that makes its view V (a BaseFragment2 of the
 * class the page names) in onCreate, shows V's layout, and once the view is up lets V find its
 * views, then sets up the listeners and then the data. The pages call the view, the class hook and
 * the two set-up hooks by different names; each name below is the same thing.
 */
public abstract class FragmentPresenter<V extends BaseFragment2> extends BaseMvpFragment<Object> {
    /** The view; pageView, view, stepView and presenter are the names the pages use for it. */
    protected V pageView;
    protected V view;
    protected V stepView;
    protected V presenter;

    /** The class of the view; a page overrides one of these three. */
    protected Class<? extends V> getViewClass() {
        return null;
    }

    protected Class<? extends V> getPresenterClass() {
        return null;
    }

    protected Class<? extends V> getDelegateClass() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<? extends V> c = getViewClass();
        if (c == null) {
            c = getPresenterClass();
        }
        if (c == null) {
            c = getDelegateClass();
        }
        V v;
        try {
            v = c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the view " + c, e);
        }
        pageView = v;
        view = v;
        stepView = v;
        presenter = v;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view.create(inflater, container, savedInstanceState);
        return view.getRootView();
    }

    /** Lets the view find its views before BaseMvpFragment runs initListener and initData. */
    @Override
    protected void initView(View contentView) {
        view.initWidget();
    }

    /** The listeners; runs the hooks of the other names. */
    @Override
    protected void initListener() {
        setClickListeners();
        bindListeners();
        bindEvents();
    }

    protected void setClickListeners() {
    }

    protected void bindListeners() {
    }

    protected void bindEvents() {
    }

    /** The data; runs the hooks of the other names. */
    @Override
    protected void initData() {
        setupViews();
        initViews();
    }

    protected void setupViews() {
    }

    protected void initViews() {
    }

    /** The wait dialog, with the layout given. */
    protected void showProgressDialog(int layoutId) {
        showProgressLayout(layoutId);
    }

    @Override
    protected void dismissProgressDialog() {
        super.dismissProgressDialog();
        cancelProgress();
    }

    protected void showLoading(int layoutId) {
        showProgressDialog(layoutId);
    }

    /** A toast of text: code 20000 success, other codes error, 0 plain. */
    protected void showToastText(String msg, int code) {
        showToast(msg, code);
    }

    protected void showMessageRes(int resId, int code) {
        showToast(resId, code);
    }
}
