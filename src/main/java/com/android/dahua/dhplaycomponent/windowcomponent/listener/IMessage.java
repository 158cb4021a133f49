package com.android.dahua.dhplaycomponent.windowcomponent.listener;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;

/**
 * What the play window tells its owner. Windows are named by their index over all pages
 * (page * split + position in the page).
 */
public interface IMessage {
    /** A cell's open, refresh or replay button was tapped. */
    void onControlClick(int windowIndex, ControlType type);

    void onSelectWinIndexChange(int newIndex, int oldIndex);

    void onPageChange(int newPage, int oldPage);

    /** The split changed; reason 0 is a set split, 1 a double tap that maximised or restored a cell. */
    void onSplitChange(int windowIndex, int newSplit, int oldSplit, int reason);

    /** A long press started dragging the window; x and y are screen coordinates. */
    void onMoveWindowBegin(int windowIndex, float x, float y);

    void onMovingWindow(int windowIndex, float x, float y);

    /** Returns true when the owner consumed the drop (for example closed the window). */
    boolean onMoveWindowEnd(int windowIndex, float x, float y);
}
