/*
 * Checks the cloud record service against a fresh cloud server that one setUp seeds with records
 * of several types, sources, channels and days. Three paths are covered: the public-cloud records
 * of one day, fetched newest first in pages of 30; the record days of a month, returned as a
 * boolean mask with one slot per day; and deleting one type of record for one day. Each call runs
 * asynchronously, and the test waits by pumping the main looper until the callback or Handler
 * receives its Message.
 */
package com.mm.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** Records of a day from each source, paged by 30; the record days of a month; day delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordsTest {
    private CloudServer server;
    private CloudRecordService records;
    /**
     * Local 08:00 on the third day of the month, because the Calendar was cleared before it was
     * set. Every seeded time is an offset from this value.
     */
    private long day3;

    @Before
    public void setUp() throws Exception {
        // The new server comes from TestSession, which also re-initialises AppSession. The device
        // and sign-in must exist before the record service is fetched and used.
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        server.addDevice("ann@example.com", "SN-A", "Hall", 2);
        TestSession.signIn();
        records = AppSession.getCloudRecordService();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, 3, 8, 0);
        day3 = c.getTimeInMillis();
        // Adds 35 alarm records on channel 0, starting one minute apart and each lasting 30 s.
        // Record i begins at day3 + i minutes, so the newest begins at 08:34.
        for (int i = 0; i < 35; i++) server.addRecord("SN-A", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", day3 + i * 60_000L, day3 + i * 60_000L + 30_000L);
        // A second record type that also begins at day3. The type filter must exclude it, or the
        // second page would hold 6 records instead of 5.
        server.addRecord("SN-A", 0, CloudServer.PUBLIC_CLOUD, "HeaderDetect", day3, day3 + 1000);
        // Seventeen days later, so in the month mask it falls on index 19 (day 20).
        server.addRecord("SN-A", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", day3 + 17 * 86_400_000L, day3 + 17 * 86_400_000L + 1000);
        // A device-local record on channel 1 the next day. A CloudAlarmMsg query for channel 1
        // must not mark that day.
        server.addRecord("SN-A", 1, CloudServer.DEVICE_LOCAL, "Timing", day3 + 86_400_000L, day3 + 86_400_000L + 1000);
    }

    private RecordQuery day(long start) {
        RecordQuery q = new RecordQuery();
        q.setDeviceSnCode("SN-A");
        q.setChannelId(0);
        // start is 08:00, so subtracting 8 h gives midnight and adding 16 h minus 1 ms gives
        // 23:59:59.999. The query window is the whole local day.
        q.setBeginTime(start - 8 * 3_600_000L);
        q.setEndTime(start + 16 * 3_600_000L - 1);
        q.setRecordType(RecordEntity.RecordType.CloudAlarmMsg.getDescription());
        return q;
    }

    private Message days(int channel, RecordEntity.RecordType type) throws InterruptedException {
        final Message[] out = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Looper recycles a Message after dispatching it, so a copy is kept for the test
                // to read.
                out[0] = Message.obtain(msg);
            }
        };
        records.queryRecordDays("SN-A", String.valueOf(channel), 2024, 5, type, h);
        TestSession.until(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void publicRecordsOfADayComeNewestFirstInPagesOf30() throws Exception {
        RecordQuery q = day(day3);
        // what 1 is the success result; obj holds the record list.
        Message first = TestSession.awaitMessage(cb -> records.queryPublicRecords(q, cb));
        @SuppressWarnings("unchecked") List<RecordEntity> page = (List<RecordEntity>) first.obj;
        assertEquals(1, first.what);
        assertEquals(30, page.size());
        // The newest record comes first: day3 + 34 min.
        assertEquals(day3 + 34 * 60_000L, page.get(0).getBeginTime());

        // The 30th record begins at day3 + 5 min. Using it as the end time must return only the 5
        // older records (minutes 0 to 4), so the record at the end time itself is not sent again.
        q.setEndTime(page.get(29).getBeginTime());
        @SuppressWarnings("unchecked") List<RecordEntity> rest = (List<RecordEntity>) TestSession.awaitMessage(cb -> records.queryPublicRecords(q, cb)).obj;
        assertEquals(5, rest.size());
        assertEquals(day3, rest.get(4).getBeginTime());
    }

    @Test
    public void recordDaysMarkTheDaysWithRecordsOfTheType() throws Exception {
        Message msg = days(0, RecordEntity.RecordType.CloudAlarmMsg);
        boolean[] mask = (boolean[]) msg.obj;
        assertEquals(31, mask.length);
        boolean[] want = new boolean[31];
        // Index 2 is day 3 and index 19 is day 20, the two days that have public alarm records on
        // channel 0.
        want[2] = true;
        want[19] = true;
        assertArrayEquals(want, mask);
        assertFalse(((boolean[]) days(1, RecordEntity.RecordType.CloudAlarmMsg).obj)[3]);
    }

    @Test
    public void deletingADayLeavesOtherDaysAndTypes() throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day3);
        // The minutes, seconds and milliseconds are already zero from setUp, so only the hour has
        // to be reset to reach midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        long start = c.getTimeInMillis();
        // The end time is midnight + 86 399 000 ms, which is 23:59:59 of the same day.
        Message msg = TestSession.awaitMessage(cb -> records.deleteDayRecords("SN-A", "0", RecordEntity.RecordType.CloudAlarmMsg, start, start + 86_399_000L, cb));
        assertTrue((Boolean) msg.obj);
        // 38 seeded records minus the 35 alarms of that day leaves 3: the other-type record, the
        // day-20 alarm and the channel-1 record.
        assertEquals(3, server.recordCount());
        Message again = TestSession.awaitMessage(cb -> records.deleteDayRecords("SN-A", "0", RecordEntity.RecordType.CloudAlarmMsg, start, start + 86_399_000L, cb));
        // Nothing of that type is left on that day, so the second delete reports false.
        assertFalse((Boolean) again.obj);
        // An unknown device fails with what 2 and carries the server's NO_DEVICE code in arg1.
        Message wrong = TestSession.awaitMessage(cb -> records.deleteDayRecords("SN-X", "0", RecordEntity.RecordType.CloudAlarmMsg, start, start + 1, cb));
        assertEquals(2, wrong.what);
        assertEquals(CloudServer.NO_DEVICE, wrong.arg1);
    }
}
