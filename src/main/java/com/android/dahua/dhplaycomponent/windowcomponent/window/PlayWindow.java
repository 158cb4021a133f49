package com.android.dahua.dhplaycomponent.windowcomponent.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IResource;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of play windows. It holds a fixed number of windows and shows one page of them at a
 * time: a split of 1, 4, 9 or 16 windows laid out in a square grid. Window index = page * split +
 * position in the page; window 6 at split 4 is on page 1, position 2. One window is selected; a
 * double tap shows it alone until the next double tap.
 */
public class PlayWindow extends ViewGroup {
    /** The splits the grid offers, smallest first. */
    public static final int[] SPLITS = {1, 4, 9, 16};

    private final List<CellWindow> cells = new ArrayList<CellWindow>();
    private IMessage message;
    private int split = 1;
    private int currentPage;
    private int selected;
    /** The split to go back to after a maximised window is restored; 0 when none is maximised. */
    private int splitBeforeMaximize;

    public PlayWindow(Context context) {
        super(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number of pages for a window count and split; 16 windows at split 4 give 4 pages. */
    public static int pageCount(int windowCount, int split) {
        return Math.max(1, (windowCount + split - 1) / split);
    }

    /** The page that shows a window at a split. */
    public static int pageOf(int windowIndex, int split) {
        return windowIndex / split;
    }

    /** The window at a position of a page. */
    public static int windowIndex(int page, int position, int split) {
        return page * split + position;
    }

    /** The smallest split that shows count windows at once (16 at most); 0 or 1 gives 1, 5 gives 9. */
    public static int fitSplit(int count) {
        for (int s : SPLITS) {
            if (count <= s) {
                return s;
            }
        }
        return SPLITS[SPLITS.length - 1];
    }

    /** Builds the windows once; later calls keep them. Every window starts empty. */
    public void init(int windowCount, int split, IResource resource, IMessage message) {
        this.message = message;
        if (cells.isEmpty()) {
            for (int i = 0; i < windowCount; i++) {
                CellWindow cell = new CellWindow(getContext(), this, resource, i);
                cells.add(cell);
                addView(cell);
            }
        }
        this.split = Math.min(fitSplit(split), fitSplit(cells.size()));
        currentPage = pageOf(selected, this.split);
        showFocus();
        requestLayout();
    }

    IMessage getMessage() {
        return message;
    }

    public int getWindowCount() {
        return cells.size();
    }

    public int getSplit() {
        return split;
    }

    public int getPageCount() {
        return pageCount(cells.size(), split);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getSelectedWindowIndex() {
        return selected;
    }

    public boolean isMaximized() {
        return splitBeforeMaximize != 0;
    }

    public CellWindow getCellWindow(int windowIndex) {
        return windowIndex >= 0 && windowIndex < cells.size() ? cells.get(windowIndex) : null;
    }

    public CellPlayWindow getCellPlayWindow(int windowIndex) {
        CellWindow cell = getCellWindow(windowIndex);
        return cell == null ? null : cell.getCellPlayWindow();
    }

    /** The windows of the current page (the last page may hold fewer). */
    public List<Integer> getPageWindows() {
        List<Integer> list = new ArrayList<Integer>();
        for (int p = 0; p < split; p++) {
            int index = windowIndex(currentPage, p, split);
            if (index < cells.size()) {
                list.add(index);
            }
        }
        return list;
    }

    public boolean isOnCurrentPage(int windowIndex) {
        return windowIndex >= 0 && windowIndex < cells.size() && pageOf(windowIndex, split) == currentPage;
    }

    /** Sets the split (rounded up to 1, 4, 9 or 16), keeping the selected window on screen. */
    public void setSplit(int newSplit) {
        changeSplit(Math.min(fitSplit(newSplit), fitSplit(cells.size())), 0);
        splitBeforeMaximize = 0;
    }

    private void changeSplit(int newSplit, int reason) {
        int oldSplit = split;
        int oldPage = currentPage;
        split = newSplit;
        currentPage = pageOf(selected, split);
        requestLayout();
        if (message != null) {
            if (oldSplit != split) {
                message.onSplitChange(selected, split, oldSplit, reason);
            }
            if (oldPage != currentPage || oldSplit != split) {
                message.onPageChange(currentPage, oldPage);
            }
        }
    }

    /** Shows a window alone, or restores the split it was shown from. */
    public void toggleMaximize(int windowIndex) {
        selectWindow(windowIndex);
        if (splitBeforeMaximize != 0) {
            int back = splitBeforeMaximize;
            splitBeforeMaximize = 0;
            changeSplit(back, 1);
        } else if (split > 1) {
            splitBeforeMaximize = split;
            changeSplit(1, 1);
        }
    }

    public void setCurrentPage(int page) {
        int oldPage = currentPage;
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        int position = selected - windowIndex(oldPage, 0, split);
        if (!isOnCurrentPage(selected)) {
            int index = windowIndex(currentPage, Math.max(0, position), split);
            selectWindow(index < cells.size() ? index : windowIndex(currentPage, 0, split));
        }
        requestLayout();
        if (message != null) {
            message.onPageChange(currentPage, oldPage);
        }
    }

    /** Moves one page forward (1) or back (-1); past the ends it wraps round. */
    public void turnPage(int step) {
        int count = getPageCount();
        if (count > 1) {
            setCurrentPage(((currentPage + step) % count + count) % count);
        }
    }

    public void selectWindow(int windowIndex) {
        if (windowIndex < 0 || windowIndex >= cells.size()) {
            return;
        }
        int old = selected;
        selected = windowIndex;
        showFocus();
        if (!isOnCurrentPage(windowIndex)) {
            setCurrentPage(pageOf(windowIndex, split));
        }
        if (message != null && old != windowIndex) {
            message.onSelectWinIndexChange(windowIndex, old);
        }
    }

    private void showFocus() {
        for (CellWindow cell : cells) {
            cell.showFocus(cell.getIndex() == selected);
        }
    }

    /** Stops the renderers of the windows on the current page, off the calling thread. */
    public void stopCurPageAsync() {
        final List<LCOpenSDK_PlayWindow> renderers = new ArrayList<LCOpenSDK_PlayWindow>();
        for (int index : getPageWindows()) {
            renderers.add(cells.get(index).getCellPlayWindow().getLCPlayWindow());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (LCOpenSDK_PlayWindow renderer : renderers) {
                    renderer.stopStream();
                }
            }
        }).start();
    }

    void onControlClick(int windowIndex, ControlType type) {
        if (message != null) {
            message.onControlClick(windowIndex, type);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int columns = (int) Math.round(Math.sqrt(split));
        int cellWidth = width / columns;
        int cellHeight = height / columns;
        for (CellWindow cell : cells) {
            if (isOnCurrentPage(cell.getIndex())) {
                cell.setVisibility(View.VISIBLE);
                cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = (int) Math.round(Math.sqrt(split));
        int cellWidth = (r - l) / columns;
        int cellHeight = (b - t) / columns;
        for (CellWindow cell : cells) {
            if (!isOnCurrentPage(cell.getIndex())) {
                continue;
            }
            int position = cell.getIndex() - windowIndex(currentPage, 0, split);
            int left = (position % columns) * cellWidth;
            int top = (position / columns) * cellHeight;
            cell.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
