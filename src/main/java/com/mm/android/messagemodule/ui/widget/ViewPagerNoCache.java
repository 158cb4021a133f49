package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A pager that keeps only the page on show: moving to a page drops the one shown before (the
 * adapter saves its state) and has the adapter make the new one, so a page is always built from
 * what the adapter holds at that moment. It needs an id, since the adapter's fragments go in it.
 * Swiping is not offered; pages change through setCurrentItem.
 */
public class ViewPagerNoCache extends FrameLayout {
    private PagerAdapter adapter;
    private Object currentPage;
    private int currentItem = -1;
    private boolean scrollEnabled;

    public ViewPagerNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setAdapter(PagerAdapter adapter) {
        dropCurrent();
        this.adapter = adapter;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at item (out of range is ignored); smoothScroll has no effect. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        adapter.startUpdate(this);
        if (currentPage != null) {
            adapter.destroyItem(this, currentItem, currentPage);
        }
        currentPage = adapter.instantiateItem(this, item);
        currentItem = item;
        adapter.setPrimaryItem(this, item, currentPage);
        adapter.finishUpdate(this);
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    private void dropCurrent() {
        if (adapter != null && currentPage != null) {
            adapter.startUpdate(this);
            adapter.destroyItem(this, currentItem, currentPage);
            adapter.finishUpdate(this);
        }
        currentPage = null;
        currentItem = -1;
    }
}
