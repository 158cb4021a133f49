/*
 * Adds swipe-to-reveal to the common adapter by sharing state between convert and one touch
 * listener set on the parent list. On a down touch the listener finds the row under the finger and
 * whether it can slide. Once a move is past the touch slop and more horizontal than vertical, it
 * takes the gesture from the list and moves the row's swipe view. On release the row snaps open or
 * shut. openView, openPosition and openOffset record the open row, and convert uses them to put
 * the right offset back on recycled rows as the list scrolls.
 */
package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;

import java.util.List;

/**
 * A common adapter whose rows slide left on a horizontal drag, uncovering the row's delete button
 * (id swipe_delete) under the view that getSwipeViewId names. At most one row is open; a tap on the
 * delete button closes it and reports the row to the listener.
 */
public abstract class CommonSwipeAdapter<T> extends CommonAdapter<T> {

    public interface ItemActionListener {
        /** position and group are the row's adapter position; child is the id of the tapped button. */
        void onDelete(int position, int child, int group);
    }

    private final ItemActionListener actionListener;
    /**
     * Distance in pixels a finger must travel before a move counts as a drag.
     */
    private final int touchSlop;
    private AbsListView listView;
    /**
     * The swipe view now shown open; openPosition is its adapter position and stays set even after
     * the view is recycled for another row.
     */
    private View openView;
    private int openPosition = -1;
    private float openOffset;
    /**
     * The row picked by startDrag on the down touch; null when the touch is not on a swipeable
     * row.
     */
    private View dragView;
    private int dragPosition;
    /**
     * The width of the delete button, which is how far the row may slide.
     */
    private float dragWidth;
    private float downX;
    private float downY;
    /**
     * The swipe view's offset at the down touch, so dragging an open row moves it on from
     * -dragWidth.
     */
    private float startTranslation;
    private boolean swiping;

    public CommonSwipeAdapter(int layoutId, List<T> items, Context context, ItemActionListener actionListener) {
        super(layoutId, items, context);
        this.actionListener = actionListener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract int getSwipeViewId(int position);

    public abstract void bindView(CommonViewHolder holder, T item, int position, ViewGroup parent);

    public boolean canSwipe(int position) {
        return true;
    }

    /** True while a row is being dragged or stands open, when a tap should not open the row. */
    public boolean isBusy() {
        return swiping || openView != null;
    }

    /** Closes the open row; false when none was open. */
    public boolean exitSelectionMode() {
        if (openView == null) {
            return false;
        }
        closeOpenRow();
        return true;
    }

    @Override
    public void convert(CommonViewHolder holder, T item, final int position, ViewGroup parent) {
        bindView(holder, item, position, parent);
        // The touch listener is set once per list, on the first row bound into it.
        if (parent instanceof AbsListView && parent != listView) {
            listView = (AbsListView) parent;
            listView.setOnTouchListener(touchListener);
        }
        View swipe = holder.getView(getSwipeViewId(position));
        View delete = holder.getView(R.id.swipe_delete);
        // A row layout without both views just gets no swipe handling.
        if (swipe == null || delete == null) {
            return;
        }
        // Rows are recycled, so each bind sets the offset again: the open position gets its saved
        // offset and this view becomes openView.
        if (position == openPosition) {
            openView = swipe;
            swipe.setTranslationX(openOffset);
        } else {
            // This view was the open row before being recycled for another position; openPosition
            // is kept so the row opens again when it scrolls back.
            if (openView == swipe) {
                openView = null;
            }
            swipe.setTranslationX(0);
        }
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenRow();
                if (actionListener != null) {
                    actionListener.onDelete(position, v.getId(), position);
                }
            }
        });
    }

    private void closeOpenRow() {
        if (openView != null) {
            openView.setTranslationX(0);
        }
        openView = null;
        openPosition = -1;
    }

    private void startDrag(float x, float y) {
        dragView = null;
        // pointToPosition counts header views of a ListView, so they are taken off to get the
        // adapter position; the child index is the flat position less the first visible one.
        int flat = listView.pointToPosition((int) x, (int) y);
        if (flat == AdapterView.INVALID_POSITION) {
            return;
        }
        int position = flat - (listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0);
        View row = listView.getChildAt(flat - listView.getFirstVisiblePosition());
        if (row == null || position < 0 || position >= getCount() || !canSwipe(position)) {
            return;
        }
        View swipe = row.findViewById(getSwipeViewId(position));
        View delete = row.findViewById(R.id.swipe_delete);
        // A delete button with zero width has not been laid out or is hidden, so the row is not
        // draggable.
        if (swipe != null && delete != null && delete.getWidth() > 0) {
            dragView = swipe;
            dragPosition = position;
            dragWidth = delete.getWidth();
            startTranslation = swipe.getTranslationX();
        }
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    swiping = false;
                    startDrag(downX, downY);
                    // Returning false lets the list handle taps and scrolls as usual until a swipe
                    // starts.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (dragView == null) {
                        return false;
                    }
                    float dx = event.getX() - downX;
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                        swiping = true;
                        // Only one row may be open, so starting to drag another row closes the
                        // open one.
                        if (openView != dragView) {
                            closeOpenRow();
                        }
                        // A cancel sent to the list ends its pending click or scroll, and the
                        // disallow call stops the list from taking back the rest of the gesture.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (swiping) {
                        // The offset is clamped to between -dragWidth and 0. With a 120 px button,
                        // a start of 0 and dx of -80 gives -80; a dx of -200 gives -120.
                        dragView.setTranslationX(Math.max(-dragWidth, Math.min(0, startTranslation + dx)));
                    }
                    return swiping;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!swiping) {
                        return false;
                    }
                    swiping = false;
                    // Past half the button width the row snaps open. With 120 px, -80 is below
                    // -60, so it snaps to -120 and opens; -40 snaps back to 0.
                    if (dragView.getTranslationX() < -dragWidth / 2) {
                        dragView.setTranslationX(-dragWidth);
                        openView = dragView;
                        openPosition = dragPosition;
                        openOffset = -dragWidth;
                    } else {
                        dragView.setTranslationX(0);
                        if (openView == dragView) {
                            closeOpenRow();
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
}
