/*
 * Tests the cloud storage pages against a CloudServer from TestSession: record calendar marks, the
 * date dialog, paged public records, the rules for an encryption password, resetting a forgotten
 * one, and the package answer of each channel tile. setUp registers one device with two channels,
 * signs in, loads the device list and builds a host activity. Each test puts records or states on
 * the server, shows a page through show(), a dialog or its own activity, waits with
 * TestSession.until, and then reads adapters, views or the server.
 */
package com.mm.android.pad.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.direct.cloud.storage.model.CloudRecordDay;
import com.mm.android.direct.cloud.util.PasswordRuleChecker;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules of the cloud storage pages, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageRulesTest {
    private CloudServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        // The 2 matches the two channel tiles the storage grid shows for this device.
        server.addDevice("ann@example.com", "SN-A", "Hall", 2);
        TestSession.signIn();
        String token = AppSession.getAccountService().getToken();
        // Waits for the device list so the pages find SN-A in the app.
        TestSession.<Integer>await(cb -> new DeviceListTask(RuntimeEnvironment.getApplication(), "ann@example.com", token, cb::accept).execute(""));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private <F extends Fragment> F show(F page, Bundle arguments) {
        page.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /**
     * The month is 1-based and turned into Calendar's 0-based month; the hour is fixed at 10, and
     * clear() zeroes the seconds and milliseconds. For example, at(y, 4, 3, 5) is day 3 of April
     * at 10:05.
     */
    private static long at(int year, int month, int day, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 10, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void privateAndDeviceDayMasksAreOredIntoTheMonthMarks() throws Exception {
        // April 2026 starts on a Wednesday, so day 1 is the fourth cell of the first week.
        server.addRecord("SN-A", 0, CloudServer.PRIVATE_CLOUD, "All", at(2026, 4, 3, 0), at(2026, 4, 3, 5));
        // Device records on channel 1 (day 10) and channel 0 (day 12); the page asks for channel
        // 1.
        server.addRecord("SN-A", 1, CloudServer.DEVICE_LOCAL, "All", at(2026, 4, 10, 0), at(2026, 4, 10, 5));
        server.addRecord("SN-A", 0, CloudServer.DEVICE_LOCAL, "All", at(2026, 4, 12, 0), at(2026, 4, 12, 5));
        // A public alarm record, which the device's record type must not mark.
        server.addRecord("SN-A", 1, CloudServer.PUBLIC_CLOUD, "AlarmMsg", at(2026, 4, 20, 0), at(2026, 4, 20, 5));
        Calendar april15 = Calendar.getInstance();
        april15.setTimeInMillis(at(2026, 4, 15, 0));
        Bundle arguments = new Bundle();
        // The page asks for the device's own records of channel 1 in the month of the 15th.
        arguments.putSerializable("TYPE", RecordEntity.RecordType.DeviceAll);
        arguments.putString("DEVICE_SNCODE", "SN-A");
        arguments.putString("CHANNEL_INDEX", "1");
        arguments.putSerializable("calendar", april15);
        RecordCalendarFragment_pad page = show(new RecordCalendarFragment_pad(), arguments);
        View loading = page.getView().findViewById(R.id.loading_layout);
        // The page tags its loading view with 0; the test waits for that before reading the marks.
        TestSession.until(() -> Integer.valueOf(0).equals(loading.getTag()));

        CalendarAdapter adapter = (CalendarAdapter) ((GridView) page.getView().findViewById(R.id.grid_date)).getAdapter();
        List<Integer> marked = new ArrayList<>();
        // Reads the 42 cells of six weeks that follow the first seven items.
        for (int position = 7; position < 7 + 42; position++) {
            CloudRecordDay day = (CloudRecordDay) adapter.getItem(position);
            // Type 1 is a marked day, and each marked cell must lie in April itself, not in a
            // neighboring month's padding.
            if (day.getType() == 1) {
                assertEquals(Calendar.APRIL, day.getDate().get(Calendar.MONTH));
                marked.add(day.getDate().get(Calendar.DAY_OF_MONTH));
            }
        }
        // the private mask covers the whole device, the device mask only channel 1; public
        // alarm records do not count for the device's own record type
        assertEquals(java.util.Arrays.asList(3, 10), marked);
        // With the first of the month on a Wednesday, day 1 sits at 7 + 3, the fourth cell of the
        // first week.
        CloudRecordDay firstCell = (CloudRecordDay) adapter.getItem(7 + 3);
        assertEquals(1, firstCell.getDate().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theDateDialogMarksTheDaysWithPublicAlarmRecords() throws Exception {
        Calendar today = Calendar.getInstance();
        // Day 1, or day 2 when today is the first, so the marked day is never today; the channel 0
        // record then falls on day 3 or 4 of this month.
        int day = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        // Month made 1-based to suit at().
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1;
        server.addRecord("SN-A", 1, CloudServer.PUBLIC_CLOUD, "AlarmMsg", at(year, month, day, 0), at(year, month, day, 5));
        // This channel 0 record two days later must stay unmarked, because the dialog shows
        // channel 1.
        server.addRecord("SN-A", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", at(year, month, day + 2, 0), at(year, month, day + 2, 5));
        Bundle arguments = new Bundle();
        arguments.putSerializable("TYPE", RecordEntity.RecordType.CloudAlarmMsg);
        arguments.putString("DEVICE_SNCODE", "SN-A");
        arguments.putString("CHANNEL_INDEX", "1");
        arguments.putSerializable("calendar", today);
        RecordCalendarDialogFragment dialog = RecordCalendarDialogFragment.newInstance(arguments);
        dialog.show(activity.getSupportFragmentManager(), "");
        // Lets the dialog lay out, so getView() has the calendar.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ViewGroup calendar = (ViewGroup) dialog.getView().findViewById(R.id.calendarView);
        int red = activity.getResources().getColor(R.color.mobile_common_red);
        // A red day number is the mark of a day with records.
        TestSession.until(() -> dayCell(calendar, day).getCurrentTextColor() == red);
        assertEquals(red, dayCell(calendar, day).getCurrentTextColor());
        assertTrue(red != dayCell(calendar, day + 2).getCurrentTextColor());
    }

    /** The cell of a day of the month the calendar shows. */
    private static TextView dayCell(ViewGroup calendar, int day) {
        // The calendar's second child holds the rows of day cells; the first cell whose text
        // equals the day's number is returned.
        ViewGroup grid = (ViewGroup) calendar.getChildAt(1);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (String.valueOf(day).equals(cell.getText().toString())) {
                    return cell;
                }
            }
        }
        // No cell shows that number.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void publicRecordsComeInPagesOfThirtyUntilTheDayRunsOut() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar dayStart = (Calendar) now.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        // 35 records on channel 1, one a minute from midnight and 30 s each; the channel 0 record
        // below must not be listed.
        for (int i = 0; i < 35; i++) {
            long start = dayStart.getTimeInMillis() + i * 60000L;
            server.addRecord("SN-A", 1, CloudServer.PUBLIC_CLOUD, "AlarmMsg", start, start + 30000L);
        }
        server.addRecord("SN-A", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", dayStart.getTimeInMillis(), dayStart.getTimeInMillis() + 30000L);
        Bundle arguments = new Bundle();
        arguments.putString("DEVICE_SNCODE", "SN-A");
        arguments.putString("CHANNEL_INDEX", "1");
        CloudRecordQueryFragment_pad page = show(new CloudRecordQueryFragment_pad(), arguments);
        // The first load brings one page of 30 records.
        TestSession.until(() -> page.adapter.getCount() == 30);
        assertEquals(30, page.adapter.getCount());
        // newest first
        assertEquals(dayStart.getTimeInMillis() + 34 * 60000L, page.adapter.getRecord(0).getBeginTime());

        page.onPullUpToRefresh(page.refreshView);
        TestSession.until(() -> page.adapter.getCount() == 35);
        assertEquals(35, page.adapter.getCount());
        // The second pull adds the last 5 records, down to the oldest at midnight, and leaves no
        // more to load.
        assertEquals(dayStart.getTimeInMillis(), page.adapter.getRecord(34).getBeginTime());
        assertFalse(page.adapter.hasMore());

        page.onPullUpToRefresh(page.refreshView);
        // The condition never holds, so this only waits out TestSession.until before checking that
        // a third pull added nothing.
        TestSession.until(() -> false);
        assertEquals(35, page.adapter.getCount());
    }

    @Test
    public void anEncryptionPasswordNeedsEightToThirtyTwoCharactersOfTwoKindsTypedTwice() {
        // The cases run in the order the rules go: empty, length outside 8 to 32, letters only,
        // then the two entries differing.
        assertEquals(PasswordRuleChecker.EMPTY, PasswordRuleChecker.checkPassword("", ""));
        assertEquals(PasswordRuleChecker.BAD_LENGTH, PasswordRuleChecker.checkPassword("ab12", "ab12"));
        assertEquals(PasswordRuleChecker.TOO_SIMPLE, PasswordRuleChecker.checkPassword("abcdefgh", "abcdefgh"));
        assertEquals(PasswordRuleChecker.NOT_SAME, PasswordRuleChecker.checkPassword("abcd1234", "abcd1235"));
        assertEquals(PasswordRuleChecker.OK, PasswordRuleChecker.checkPassword("abcd1234", "abcd1234"));
    }

    @Test
    public void aForgottenEncryptionPasswordIsResetByTheMailedCodeAndMayNotBeTheSerial() throws Exception {
        android.content.Intent forIntent = new android.content.Intent().putExtra("devSN", "SN-A");
        EncryptionForgetPwdActivity_pad forget = Robolectric.buildActivity(EncryptionForgetPwdActivity_pad.class, forIntent).setup().get();
        // Asks the server to send a code to the account.
        forget.findViewById(R.id.register_code_count_down).performClick();
        // Polls until the server holds a valid code, then types that code in.
        TestSession.until(() -> server.lastValidCode("ann@example.com") != null);
        ((TextView) forget.findViewById(R.id.register_code)).setText(server.lastValidCode("ann@example.com"));
        forget.findViewById(R.id.register_code_next).performClick();
        // The code being accepted starts the next activity for a result, carrying the device
        // serial.
        TestSession.until(() -> shadowOf(forget).peekNextStartedActivityForResult() != null);
        android.content.Intent next = shadowOf(forget).getNextStartedActivityForResult().intent;
        assertEquals("SN-A", next.getStringExtra("devSN"));

        // Built from the forwarded intent, so the confirm page has devSN.
        EncryptionConfirmPwdActivity_pad confirm = Robolectric.buildActivity(EncryptionConfirmPwdActivity_pad.class, next).setup().get();
        ((TextView) confirm.findViewById(R.id.et_input_psw)).setText("SN-A");
        ((TextView) confirm.findViewById(R.id.et_input_psw_again)).setText("SN-A");
        // A password equal to the serial is refused: after the wait the server's key is still
        // empty.
        confirm.findViewById(R.id.encryption_confirm).performClick();
        TestSession.until(() -> false);
        assertEquals("", server.device("SN-A").cryptKey);

        ((TextView) confirm.findViewById(R.id.et_input_psw)).setText("hall2026!");
        ((TextView) confirm.findViewById(R.id.et_input_psw_again)).setText("hall2026!");
        confirm.findViewById(R.id.encryption_confirm).performClick();
        // A valid password ends the page; the server and the app's device service both then hold
        // the new key.
        TestSession.until(confirm::isFinishing);
        assertEquals("hall2026!", server.device("SN-A").cryptKey);
        assertEquals(163, shadowOf(confirm).getResultCode());
        assertEquals("hall2026!", AppSession.getDeviceService().getPassword("SN-A"));
    }

    @Test
    public void aChannelWithoutABoughtPackageAnswersUnpaid() throws Exception {
        // Only channel 0 is marked paid, so tile 1 answers with the no-package tip and tile 0 with
        // the open-package tip.
        server.setStoragePaid("SN-A", 0);
        // The storage page needs no arguments.
        CloudStorageFragment_pad page = show(new CloudStorageFragment_pad(), null);
        GridView grid = (GridView) page.getView().findViewById(R.id.cloud_storage_channel_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.cloud_no_package_tips), packageAnswer(grid, 1));
        assertEquals(activity.getString(R.string.cloud_package_open_tips), packageAnswer(grid, 0));
    }

    /** What the package badge of the grid's tile says. */
    private static String packageAnswer(GridView grid, int position) {
        // A tile built fresh from the adapter; tapping its badge opens a dialog, and the latest
        // dialog's message is the answer.
        View tile = grid.getAdapter().getView(position, null, grid);
        tile.findViewById(R.id.purchase_info).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
