/*
 * Checks the play grid's static arithmetic first, then drives one grid of 16 windows through
 * selection, split changes, paging and maximize while recording what its listener reports. The
 * static helpers fix the numbers the grid must agree with: the page count is the window count
 * divided by the split, rounded up, and a window's page is its index divided by the split. The
 * grid test runs as one sequence, so each assertion depends on the selection and page left by the
 * step before it.
 */
package com.android.dahua.dhplaycomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.playmodule.views.PlayWindowResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grid's split and page arithmetic and which window each page shows. */
@RunWith(RobolectricTestRunner.class)
public class PlayWindowTest {

    @Test
    public void splitAndPageArithmetic() {
        assertEquals(4, PlayWindow.pageCount(16, 4));
        // 16 windows at split 9 need two pages, since 16/9 rounds up to 2.
        assertEquals(2, PlayWindow.pageCount(16, 9));
        assertEquals(16, PlayWindow.pageCount(16, 1));
        assertEquals(1, PlayWindow.pageCount(16, 16));
        // fitSplit picks the smallest of the square splits 1, 4, 9 and 16 that holds the count,
        // and stays at 16 above that, as 40 shows.
        assertEquals(1, PlayWindow.fitSplit(0));
        assertEquals(4, PlayWindow.fitSplit(2));
        assertEquals(9, PlayWindow.fitSplit(5));
        assertEquals(16, PlayWindow.fitSplit(10));
        assertEquals(16, PlayWindow.fitSplit(40));
    }

    @Test
    public void windowIndexMapping() {
        assertEquals(1, PlayWindow.pageOf(6, 4));
        // The arguments are page, position on the page and split: page 1 at split 4 starts at
        // window 4, and adding 2 gives 6.
        assertEquals(6, PlayWindow.windowIndex(1, 2, 4));
        assertEquals(0, PlayWindow.pageOf(8, 9));
        assertEquals(1, PlayWindow.pageOf(9, 9));
        assertEquals(13, PlayWindow.windowIndex(13, 0, 1));
    }

    @Test
    public void gridKeepsTheSelectedWindowOnScreen() {
        final List<String> events = new ArrayList<>();
        PlayWindow grid = new PlayWindow(RuntimeEnvironment.getApplication());
        // Only the selection, page and split callbacks record anything; the first recorded event
        // is checked at the end.
        grid.init(16, 4, new PlayWindowResource(), new IMessage() {
            public void onControlClick(int windowIndex, ControlType type) {
            }

            public void onSelectWinIndexChange(int newIndex, int oldIndex) {
                events.add("select " + newIndex);
            }

            public void onPageChange(int newPage, int oldPage) {
                events.add("page " + newPage);
            }

            public void onSplitChange(int windowIndex, int newSplit, int oldSplit, int reason) {
                events.add("split " + newSplit + " " + reason);
            }

            public void onMoveWindowBegin(int windowIndex, float x, float y) {
            }

            public void onMovingWindow(int windowIndex, float x, float y) {
            }

            public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
                return false;
            }
        });
        // Window 6 at split 4 lies on page 1 (6/4), so selecting it moves the page, and that page
        // change is the first event recorded.
        grid.selectWindow(6);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(Arrays.asList(4, 5, 6, 7), grid.getPageWindows());

        // Here the split change keeps the selected window on screen: window 6 at split 9 is on
        // page 0, which holds windows 0 to 8.
        grid.setSplit(9);
        assertEquals(0, grid.getCurrentPage());
        assertEquals(2, grid.getPageCount());
        assertTrue(grid.isOnCurrentPage(8));
        assertFalse(grid.isOnCurrentPage(9));

        grid.setSplit(1);
        assertEquals(6, grid.getCurrentPage());
        // At split 1 each page is one window, so the next page selects window 7.
        grid.turnPage(1);
        assertEquals(7, grid.getSelectedWindowIndex());

        grid.setSplit(4);
        // The selected window keeps its position on the page: window 7 is fourth on its page, so
        // page 3 selects 12+3=15.
        grid.setCurrentPage(3);
        assertEquals(15, grid.getSelectedWindowIndex());
        // Turning past the last of four pages wraps to page 0, again at the fourth position.
        grid.turnPage(1);
        assertEquals(0, grid.getCurrentPage());
        assertEquals(3, grid.getSelectedWindowIndex());

        // Maximizing shows one window and reports split 1 with reason 1; maximizing again restores
        // split 4 and the page that holds window 2.
        grid.toggleMaximize(2);
        assertEquals(1, grid.getSplit());
        assertTrue(grid.isMaximized());
        grid.toggleMaximize(2);
        assertEquals(4, grid.getSplit());
        assertEquals(0, grid.getCurrentPage());
        assertTrue(events.contains("split 1 1"));
        assertEquals("page 1", events.get(0));
    }
}
