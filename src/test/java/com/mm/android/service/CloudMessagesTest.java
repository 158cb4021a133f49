/*
 * Robolectric tests of MessageService against a CloudServer seeded in setUp. The seed holds five
 * alarms on channel 0 within one day, one on channel 1, one on channel 0 two days later, and one
 * accessory alarm. Every query uses the same begin and end strings, built with
 * AppInfoUtils.toServerTime, that span the seeded day. Deletes are checked both through later
 * queries and through the server's remaining alarm count.
 */
package com.mm.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.AppInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Alarm messages of a channel paged between ids, filtered by type and deleted by id or by time. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessagesTest {
    /**
     * An epoch time in milliseconds used as the start of the test day.
     */
    private static final long DAY = 1_700_000_000_000L;
    /**
     * The end is 86,399,000 ms after the start, the last whole second of the same day.
     */
    private final String begin = AppInfoUtils.toServerTime(DAY), end = AppInfoUtils.toServerTime(DAY + 86_399_000L);
    private CloudServer server;
    private MessageService messages;

    @Before
    public void setUp() throws Exception {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        server.addDevice("ann@example.com", "SN-A", "Hall", 2);
        server.addDevice("bob@example.com", "SN-B", "Gate", 1);
        TestSession.signIn();
        messages = AppSession.getMessageService();
        // Alarms one minute apart; even i are motion and odd i tamper, so three motion and two
        // tamper.
        for (int i = 0; i < 5; i++) server.addAlarm("SN-A", "0", i % 2 == 0 ? "motion" : "tamper", DAY + i * 60_000L, false);
        server.addAlarm("SN-A", "1", "motion", DAY, false);
        // Two days later, so outside every query range and left by the delete by time.
        server.addAlarm("SN-A", "0", "motion", DAY + 2 * 86_400_000L, false);
        server.addAlarm("SN-A", "ap-7", "doorOpen", DAY, true);
    }

    @Test
    public void listsTheChannelsMessagesOfTheDayNewestFirstBetweenIds() throws Exception {
        // -1 for both ids means no id bounds. Results come back newest first, with getTime in
        // seconds: (DAY + 240000) / 1000.
        List<AlarmMessage> day = messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 100, "");
        assertEquals(5, day.size());
        assertTrue(day.get(0).getTime() > day.get(4).getTime());
        assertEquals((DAY + 4 * 60_000L) / 1000, day.get(0).getTime());

        // Both id bounds are exclusive, so between the 2nd and 5th messages only the 3rd and 4th
        // come back.
        List<AlarmMessage> older = messages.getAlarmMessages("SN-A", "0", begin, end, day.get(1).getId(), day.get(4).getId(), 100, "");
        assertEquals(Arrays.asList(day.get(2).getId(), day.get(3).getId()), Arrays.asList(older.get(0).getId(), older.get(1).getId()));
        assertEquals(2, older.size());
        // The count caps the page at 2.
        assertEquals(2, messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 2, "").size());
        // The type filter keeps the three motion alarms.
        assertEquals(3, messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 100, "motion").size());

        List<AlarmMessage> ap = messages.getApAlarmMessages("SN-A", "ap-7", begin, end, -1, -1, 100, "");
        assertEquals(1, ap.size());
        assertTrue(ap.get(0).isPeripheral());
    }

    @Test
    public void deletesByIdAndByTimeAndRefusesAnotherUsersDevice() throws Exception {
        List<AlarmMessage> day = messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 100, "");
        assertTrue(messages.deleteAlarmMessages("SN-A", "0", Arrays.asList(day.get(0).getId()), ""));
        // Deleting the same id again reports false because it is already gone.
        assertFalse(messages.deleteAlarmMessages("SN-A", "0", Arrays.asList(day.get(0).getId()), ""));
        // Deleting a channel message's id through the accessory delete is refused.
        assertFalse(messages.deleteApMessages("SN-A", "0", Arrays.asList(day.get(1).getId()), ""));
        assertEquals(4, messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 100, "").size());

        assertTrue(messages.deleteAlarmMessagesByTime("SN-A", "0", begin, end, ""));
        assertEquals(0, messages.getAlarmMessages("SN-A", "0", begin, end, -1, -1, 100, "").size());
        // Eight seeded alarms, minus one deleted by id and four by time, leave three: channel 1,
        // the later day and the accessory one.
        assertEquals(3, server.alarmCount());
        assertTrue(messages.deleteApMessagesByTime("SN-A", "ap-7", begin, end, ""));

        try {
            // A device of another account is refused with NO_DEVICE.
            messages.getAlarmMessages("SN-B", "0", begin, end, -1, -1, 100, "");
            fail();
        } catch (CloudStatusException e) {
            assertEquals(CloudServer.NO_DEVICE, e.errorCode);
        }
    }
}
