/*
 * The vertical twin of the horizontal view. One flag decides both whether touches are intercepted
 * from children and whether the view consumes them, so with it false the view stays put under any
 * drag.
 */
package com.mm.android.playmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A vertical scroll view that scrolls only while scrolling is enabled (the detect area's drag mode). */
public class CustomScrollView extends ScrollView {
    /**
     * Starts false; scrolling needs an explicit setScrollEnable(true).
     */
    private boolean scrollEnable;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off the super call never runs, so the scroll view's own drag tracking sees
        // no events at all.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
