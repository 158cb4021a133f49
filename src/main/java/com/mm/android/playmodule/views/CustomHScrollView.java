/*
 * Both touch entry points depend on one flag, so while it is false the view neither intercepts
 * touches from its children nor consumes them, and they are left to the children or passed up to
 * the parent.
 */
package com.mm.android.playmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that scrolls only while scrolling is enabled (the detect area's drag mode). */
public class CustomHScrollView extends HorizontalScrollView {
    /**
     * False until setScrollEnable(true), so a new view does not scroll.
     */
    private boolean scrollEnable;

    public CustomHScrollView(Context context) {
        super(context);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: while disabled the super call is skipped, so a child's drag is never
        // taken over.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
