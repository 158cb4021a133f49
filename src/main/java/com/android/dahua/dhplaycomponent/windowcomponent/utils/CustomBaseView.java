package com.android.dahua.dhplaycomponent.windowcomponent.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A view that the owner lays over one cell's video (labels, marks). The cell scales it with the
 * video when the picture is zoomed.
 */
public class CustomBaseView extends RelativeLayout {
    public CustomBaseView(Context context) {
        super(context);
    }

    /** Scales every child about the view's centre. */
    public void doScaleChildView(float scaleX, float scaleY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(getWidth() / 2f - child.getLeft());
            child.setPivotY(getHeight() / 2f - child.getTop());
            child.setScaleX(scaleX);
            child.setScaleY(scaleY);
        }
    }
}
