/*
 * Supplies a plain GridView as the refreshable view of the pull-to-refresh base and answers its
 * two checks of whether a pull may start at the top or the bottom.
 */
package com.mm.android.direct.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The record tile grid of the cloud storage pages: pull down to reload the day, pull up for more. */
public class PullToRefreshStickyListHeadersGridView extends PullToRefreshBase<GridView> {
    public PullToRefreshStickyListHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        View first = grid.getChildAt(0);
        // An empty grid always allows the pull; otherwise the first item must sit fully below the
        // top padding.
        return grid.getCount() == 0 || grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // Mirror of the top check; before layout, getChildAt(-1) gives null, which blocks the
        // pull.
        return grid.getCount() == 0 || grid.getLastVisiblePosition() == grid.getCount() - 1 && last != null
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
