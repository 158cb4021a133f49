/*
 * Turns touch events into scroll-state callbacks. Each move event reports TOUCH_SCROLL, while
 * lifting or cancelling reports FLING and starts checkStop, which reposts itself every CHECK_DELAY
 * ms until two checks see the same scroll x and then reports IDLE. lastScrollX is shared by
 * onTouchEvent and checkStop and goes back to -1 after IDLE. With no handler set, lifting reports
 * neither FLING nor IDLE.
 */
package com.mm.android.playmodule.views.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports whether it is idle, being dragged or flinging. The end of
 * a fling is seen by checking the scroll position on the given handler until it stops moving.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    public enum ScrollState {
        IDLE,
        TOUCH_SCROLL,
        FLING
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState scrollState);
    }

    private static final int CHECK_DELAY = 50;
    private Handler handler;
    private OnScrollStateChangedListener listener;
    private int lastScrollX = -1;
    private final Runnable checkStop = new Runnable() {
        @Override
        public void run() {
            // Example: lifting at x 300 stores 300; a check 50 ms later reading 420 stores 420 and
            // reposts, and a following check that also reads 420 sends IDLE.
            if (getScrollX() == lastScrollX) {
                notifyState(ScrollState.IDLE);
                lastScrollX = -1;
            } else {
                lastScrollX = getScrollX();
                handler.postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Sent on every move event, not only the first, so listeners hear it repeatedly
                // during a drag.
                notifyState(ScrollState.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handler != null) {
                    notifyState(ScrollState.FLING);
                    lastScrollX = getScrollX();
                    // Removing first keeps a single check chain running when lifts come quickly
                    // one after another.
                    handler.removeCallbacks(checkStop);
                    handler.postDelayed(checkStop, CHECK_DELAY);
                }
                break;
            default:
                break;
        }
        // The state is reported before the default scrolling sees the event, so FLING is sent even
        // when no fling starts; IDLE then follows after one interval.
        return super.onTouchEvent(ev);
    }

    private void notifyState(ScrollState state) {
        if (listener != null) {
            listener.onScrollStateChanged(state);
        }
    }
}
