/*
 * Plain JUnit tests of the static rules on PlaybackPresenter that need no device or view. They
 * clip found records to one day, place them on the time bar as ClipRects, pick where playback may
 * start, step the speed level and order the marks of a cut. Times pass between these helpers as
 * epoch seconds in the default time zone. Each day is keyed by its local midnight from dayStartOf.
 */
package com.mm.android.playmodule.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.playmodule.mvp.presenter.PlaybackPresenter;
import com.mm.android.playmodule.views.timebar.ClipRect;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** The rules of device playback: a day's records on the time bar, speed steps and the cut. */
public class PlaybackRulesTest {

    /**
     * Returns epoch seconds, not milliseconds, in the unit the presenter's helpers take.
     */
    private static long at(int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, minute, second);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Fills NET_TIME with a month of 5, the 1-based month matching Calendar.MAY in at().
     */
    private static NET_TIME time(int day, int hour, int minute, int second) {
        NET_TIME t = new NET_TIME();
        t.dwYear = 2024;
        t.dwMonth = 5;
        t.dwDay = day;
        t.dwHour = hour;
        t.dwMinute = minute;
        t.dwSecond = second;
        return t;
    }

    private static NET_RECORDFILE_INFO record(int type, NET_TIME start, NET_TIME end) {
        NET_RECORDFILE_INFO r = new NET_RECORDFILE_INFO();
        // The record type is a byte in NET_RECORDFILE_INFO, so the int is narrowed here.
        r.nRecordFileType = (byte) type;
        r.starttime = start;
        r.endtime = end;
        return r;
    }

    @Test
    public void dayStartsAtMidnightAndProgressCountsItsSeconds() {
        long day = PlaybackPresenter.dayStartOf(at(1, 14, 35, 20));
        assertEquals(at(1, 0, 0, 0), day);
        // Progress is seconds since midnight: 14 * 3600 + 35 * 60 + 20 = 52520.
        assertEquals(14 * 3600 + 35 * 60 + 20, PlaybackPresenter.progressOf(at(1, 14, 35, 20), day), 0);
        // times off the day stay at its ends
        assertEquals(0, PlaybackPresenter.progressOf(at(1, 0, 0, 0) - 60, day), 0);
        // Progress is clamped to the day's range, so one minute before midnight gives 0 and 01:00
        // the next day gives 86400.
        assertEquals(24 * 3600, PlaybackPresenter.progressOf(at(2, 1, 0, 0), day), 0);
    }

    @Test
    public void dayRecordsOfATypeAreCutToTheDayInOrder() {
        NET_RECORDFILE_INFO[] found = {
                record(2, time(1, 7, 30, 0), time(1, 8, 0, 0)),
                record(0, time(1, 23, 0, 0), time(2, 1, 0, 0)),
                record(0, time(1, 0, 0, 0), time(1, 6, 0, 0)),
                record(1, time(1, 12, 0, 0), time(1, 12, 15, 0)),
        };
        long day = at(1, 0, 0, 0);
        // A type of -1 keeps every record. Spans come back sorted by start, so the 00:00 record
        // listed third is first.
        List<long[]> all = PlaybackPresenter.daySpans(found, found.length, day, -1);
        assertEquals(4, all.size());
        assertArrayEquals(new long[]{at(1, 0, 0, 0), at(1, 6, 0, 0)}, all.get(0));
        // the record past midnight ends with the day
        assertArrayEquals(new long[]{at(1, 23, 0, 0), at(2, 0, 0, 0)}, all.get(3));

        // A type of 0 keeps only the two type-0 records.
        List<long[]> general = PlaybackPresenter.daySpans(found, found.length, day, 0);
        assertEquals(2, general.size());
        // only the records the query counted
        assertEquals(1, PlaybackPresenter.daySpans(found, 1, day, -1).size());

        // ClipRects hold offsets in seconds from the day start, here 0 to 21600 and 82800 to
        // 86400.
        List<ClipRect> bar = PlaybackPresenter.clipRects(general, day);
        assertEquals(0, bar.get(0).getStart());
        assertEquals(6 * 3600, bar.get(0).getEnd());
        assertEquals(23 * 3600, bar.get(1).getStart());
        assertEquals(24 * 3600, bar.get(1).getEnd());
    }

    @Test
    public void playbackStartsInARecordOrAtTheNextOne() {
        long day = at(1, 0, 0, 0);
        List<long[]> spans = PlaybackPresenter.daySpans(new NET_RECORDFILE_INFO[]{
                record(0, time(1, 0, 0, 0), time(1, 6, 0, 0)),
                record(2, time(1, 7, 30, 0), time(1, 8, 0, 0))}, 2, day, -1);
        // A start inside a span is returned unchanged. A start in the gap at 06:30 moves to the
        // next span's start at 07:30.
        assertEquals(at(1, 2, 0, 0), PlaybackPresenter.firstPlayable(spans, at(1, 2, 0, 0), at(1, 23, 0, 0)));
        assertEquals(at(1, 7, 30, 0), PlaybackPresenter.firstPlayable(spans, at(1, 6, 30, 0), at(1, 23, 0, 0)));
        // the next record lies past the span asked for, or there is none
        assertEquals(-1, PlaybackPresenter.firstPlayable(spans, at(1, 6, 30, 0), at(1, 7, 0, 0)));
        // After the last span there is nothing to play, and -1 is returned.
        assertEquals(-1, PlaybackPresenter.firstPlayable(spans, at(1, 9, 0, 0), at(1, 23, 0, 0)));
    }

    @Test
    public void speedGoesByDoublingBetweenAnEighthAndEight() {
        // The values fit one doubling per level, from 1/8 at the lowest to 8 at the highest.
        assertEquals(1f, PlaybackPresenter.speedOf(0), 0);
        assertEquals(0.125f, PlaybackPresenter.speedOf(PlaybackPresenter.MIN_SPEED_LEVEL), 0);
        assertEquals(8f, PlaybackPresenter.speedOf(PlaybackPresenter.MAX_SPEED_LEVEL), 0);
        assertEquals(1, PlaybackPresenter.nextSpeedLevel(0, true));
        assertEquals(-1, PlaybackPresenter.nextSpeedLevel(0, false));
        // Levels do not go past 3 or -3; stepping beyond returns the same level.
        assertEquals(3, PlaybackPresenter.nextSpeedLevel(3, true));
        assertEquals(-3, PlaybackPresenter.nextSpeedLevel(-3, false));
        assertEquals(PlaybackPresenter.SPEED_STATE_FASTEST, PlaybackPresenter.getSpeedState(3));
        assertEquals(PlaybackPresenter.SPEED_STATE_SLOWEST, PlaybackPresenter.getSpeedState(-3));
        assertEquals(PlaybackPresenter.SPEED_STATE_NORMAL, PlaybackPresenter.getSpeedState(1));
    }

    @Test
    public void cutRunsFromTheEarlierMarkAndLastsASecondAtLeast() {
        // The marks are ordered whatever order they are given in.
        assertArrayEquals(new long[]{100, 140}, PlaybackPresenter.cutRange(100, 140));
        assertArrayEquals(new long[]{100, 140}, PlaybackPresenter.cutRange(140, 100));
        // Equal marks give a zero-length cut and return null.
        assertNull(PlaybackPresenter.cutRange(100, 100));
    }
}
