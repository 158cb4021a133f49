package com.mm.android.playmodule.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the play screen's control views: a layout that subclasses inflate their controls into,
 * and the click listener of those controls.
 */
public class BaseView extends LinearLayout implements View.OnClickListener {
    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Subclasses handle their controls' clicks; the base has none of its own. */
    @Override
    public void onClick(View v) {
    }
}
