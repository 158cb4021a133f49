/*
 * Wraps one CellPlayWindow and passes every touch to a GestureDetector whose callbacks call back
 * into the owning PlayWindow (selectWindow, toggleMaximize, turnPage). A long press sets a drag
 * flag, and while it is set dispatchTouchEvent keeps events from the cell and reports moves and
 * the release to the owner's IMessage. The surface callbacks only keep a ready flag for
 * isSurfaceReady.
 */
package com.android.dahua.dhplaycomponent.windowcomponent.window;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IResource;

/**
 * One window of the grid: it holds the cell (video surface and buttons) and turns touches into
 * the play window's events: a tap selects, a double tap maximises or restores, a long press
 * drags the window, a horizontal fling turns the page.
 */
public class CellWindow extends FrameLayout {
    private final PlayWindow owner;
    private final int index;
    private final CellPlayWindow cell;
    private final GestureDetector gestures;
    private boolean dragging;
    private boolean surfaceReady;

    public CellWindow(Context context, PlayWindow owner, IResource resource, int index) {
        super(context);
        this.owner = owner;
        this.index = index;
        cell = new CellPlayWindow(context, resource, this, index);
        addView(cell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cell.initCellPlayWindow();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes, so the taps of a double tap
                // reach onDoubleTap instead.
                CellWindow.this.owner.selectWindow(CellWindow.this.index);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // toggleMaximize selects this window first, then switches to split 1 or back to
                // the split saved before.
                CellWindow.this.owner.toggleMaximize(CellWindow.this.index);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The flag is set first so that dispatchTouchEvent sends the following moves to
                // onMovingWindow. Raw coordinates are screen coordinates, as IMessage expects.
                dragging = true;
                CellWindow.this.owner.selectWindow(CellWindow.this.index);
                getEventHandle().onMoveWindowBegin(CellWindow.this.index, e.getRawX(), e.getRawY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is ignored during a drag, without a start event, or when it is more
                // vertical than horizontal; velocityX -800 with velocityY 300 passes.
                if (dragging || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocityX) goes to the next page and a rightward one
                // to the previous; PlayWindow wraps past either end.
                CellWindow.this.owner.turnPage(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    /** The listener of the whole play window. */
    public IMessage getEventHandle() {
        // The listener is read on every call, so it is whichever one PlayWindow.init set last.
        return owner.getMessage();
    }

    public int getIndex() {
        return index;
    }

    public CellPlayWindow getCellPlayWindow() {
        return cell;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        surfaceReady = true;
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void onControlClick(ControlType type) {
        // Selecting first means the owner already sees this window as selected when the click
        // arrives.
        owner.selectWindow(index);
        getEventHandle().onControlClick(index, type);
    }

    /** Selecting a window makes it the grid's selected window. */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only a newly selected window is passed to the grid; clearing the selection leaves the
        // grid's selection as it is.
        if (selected && owner.getSelectedWindowIndex() != index) {
            owner.selectWindow(index);
        }
    }

    /** An active window that is not playing offers its refresh button; an inactive one hides it. */
    public void setActive(boolean active) {
        if (active) {
            cell.hideWaitProgress();
            cell.showRefreshBtn();
        } else {
            // Going inactive hides only the refresh button; the wait progress keeps whatever state
            // it had.
            cell.hideRefreshBtn();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, drag or not, so it can time long presses and flings; its
        // result is not used.
        gestures.onTouchEvent(ev);
        if (dragging) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                getEventHandle().onMovingWindow(index, ev.getRawX(), ev.getRawY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // UP or CANCEL ends the drag and reports the drop; the boolean that
                // onMoveWindowEnd returns is not used here.
                dragging = false;
                getEventHandle().onMoveWindowEnd(index, ev.getRawX(), ev.getRawY());
            }
            return true;
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** Focus frame of the selected window. */
    void showFocus(boolean focused) {
        if (focused) {
            cell.showFocus();
        } else {
            cell.lostFocus();
        }
    }
}
