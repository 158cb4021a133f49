package com.mm.android.playmodule.views.pageTips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The page indicator over the play windows: "current/total". */
public class PageTips extends TextView {
    public PageTips(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** Pages count from 1. In portrait the text reads "current/total", in landscape "current / total". */
    public void setPageInfo(int total, int current, boolean port) {
        setText(port ? current + "/" + total : current + " / " + total);
    }

    public void setTextBackground(int resId) {
        setBackgroundResource(resId);
    }
}
