// Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical layout with a label row above and below the refreshable view. Pulling the view past its
// start (or end) far enough and letting go starts a refresh and tells the listener; so does setRefreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull rows here are plain text labels that appear or hide in place, and the refreshable view
 * never moves, whereas the library scrolls an animated loading layout into view as the finger
 * pulls and scrolls it back when the refresh completes. The constructor passes attrs only to
 * createRefreshableView, so a ptrMode set in layout XML is ignored and the mode stays
 * PULL_FROM_START until setMode is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final Label startLabel, endLabel;
    private final int slop, threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean currentFromStart = true, refreshing, dragging;
    private float downY;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private final Runnable notifyRefresh = new Runnable() {
        @Override
        public void run() {
            callRefreshListener();
        }
    };

    private class Label implements ILoadingLayout {
        final TextView view;
        CharSequence pull = "Pull to refresh";

        Label(TextView view) {
            this.view = view;
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pull = label;
            if (view.getVisibility() == VISIBLE && !refreshing) view.setText(label);
        }
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Release is judged on a fixed 64 dp of raw finger travel, whereas the library divides the
        // travel by a friction factor and compares it with the header's height.
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
        header = label(context);
        footer = label(context);
        startLabel = new Label(header);
        endLabel = new Label(footer);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setVisibility(GONE);
        return t;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        currentFromStart = mode != Mode.PULL_FROM_END;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
        listener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        listener2 = listener;
        this.listener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing row and tells the listener (after the row has shown when doScroll). */
    public final void setRefreshing(boolean doScroll) {
        if (refreshing) return;
        startRefreshing();
        if (doScroll) post(notifyRefresh);
        else callRefreshListener();
    }

    public final void onRefreshComplete() {
        removeCallbacks(notifyRefresh);
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** The library's shipped (shortened) names: j() ends the refresh, i() tells whether one runs. */
    public final void j() {
        onRefreshComplete();
    }

    public final boolean i() {
        return refreshing;
    }

    /** Shows the refreshing row without telling the listener; the caller refreshes itself. */
    public final void k() {
        if (!refreshing) startRefreshing();
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) startLabel.setPullLabel(label);
                if (includeEnd) endLabel.setPullLabel(label);
            }
        };
    }

    private void startRefreshing() {
        refreshing = true;
        TextView row = currentFromStart ? header : footer;
        row.setText("Loading…");
        row.setVisibility(VISIBLE);
    }

    private void callRefreshListener() {
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null) {
            if (currentFromStart) listener2.onPullDownToRefresh(this);
            else listener2.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = event.getY() - downY;
            if (dy > slop && mode.fromStart() && isReadyForPullStart()) {
                dragging = true;
                currentFromStart = true;
            } else if (dy < -slop && mode.fromEnd() && isReadyForPullEnd()) {
                dragging = true;
                currentFromStart = false;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) return super.onTouchEvent(event);
        Label label = currentFromStart ? startLabel : endLabel;
        float pulled = Math.abs(event.getY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                label.view.setVisibility(VISIBLE);
                label.view.setText(pulled > threshold ? "Release to refresh" : label.pull);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A pull past the threshold starts refreshing even when no listener is set,
                // whereas the library enters the refreshing state on release only when a listener
                // is registered.
                if (pulled > threshold) {
                    startRefreshing();
                    callRefreshListener();
                } else {
                    label.view.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                label.view.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
