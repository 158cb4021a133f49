/*
 * Plain JUnit checks of two pure rules with no device. StreamType.choose resolves AUTO from the
 * window count: HD for one window and SD for four or sixteen. An explicit HD or SD passes through
 * whatever the count. SplitMode.next() moves the split button from 1 to 4, from 4 to 9 and from 16
 * back to 1.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;

import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.helper.ActionDispatcher.SplitMode;

import org.junit.Test;

/** Which stream a live window plays, and the split button's round of splits. */
public class StreamTypeTest {

    @Test
    public void splitDecidesUnlessTheUserChose() {
        assertEquals(StreamType.HD, StreamType.choose(StreamType.AUTO, 1));
        assertEquals(StreamType.SD, StreamType.choose(StreamType.AUTO, 4));
        assertEquals(StreamType.SD, StreamType.choose(StreamType.AUTO, 16));
        assertEquals(StreamType.HD, StreamType.choose(StreamType.HD, 9));
        assertEquals(StreamType.SD, StreamType.choose(StreamType.SD, 1));
    }

    @Test
    public void splitButtonGoesRound() {
        assertEquals(SplitMode.nine, SplitMode.of(4).next());
        assertEquals(SplitMode.one, SplitMode.of(16).next());
        // A count that is not a listed split, such as 10, maps to the sixteen-window mode.
        assertEquals(SplitMode.sixteen, SplitMode.of(10));
        assertEquals(4, SplitMode.one.next().getSplit());
    }
}
