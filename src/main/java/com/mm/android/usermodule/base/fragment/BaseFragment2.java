package com.mm.android.usermodule.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * The view half of an account page: it inflates getLayoutId, finds its views in initView and
 * offers setters to its FragmentPresenter, which makes it (create, then initWidget) and wires the
 * listeners. It is not itself a Fragment.
 */
public abstract class BaseFragment2 {
    private View rootView;
    private Activity activity;

    public abstract int getLayoutId();

    /** Inflates the layout into container's parameters (not attached). */
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (Activity) inflater.getContext();
        rootView = inflater.inflate(getLayoutId(), container, false);
    }

    public View getRootView() {
        return rootView;
    }

    /** The view whose background the page's frame is (the root of the layout). */
    public View getContainerView() {
        return rootView;
    }

    /** Finds the views; runs once, after create. */
    public void initWidget() {
        initView();
    }

    /** Subclasses find their views here (after super.initView()). */
    public void initView() {
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public Activity getActivityContext() {
        return activity;
    }

    /** Sets listener on each view of ids that the layout has. */
    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View v = findView(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /** setOnClickListener under the names some pages call it by. */
    public void setClickListeners(View.OnClickListener listener, int... ids) {
        setOnClickListener(listener, ids);
    }

    public void setButtonClickListeners(View.OnClickListener listener, int[] ids) {
        setOnClickListener(listener, ids);
    }

    /** Passes the title bar's clicks (0 left, 1 centre, 2 right) to listener, if the layout has a CommonTitle. */
    public void setOnTitleClickListener(CommonTitle.OnTitleClickListener listener) {
        View title = findView(com.mm.android.usermodule.R.id.common_title);
        if (title instanceof CommonTitle) {
            ((CommonTitle) title).setOnTitleClickListener(listener);
        }
    }
}
