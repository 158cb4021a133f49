/*
 * Walks the cloud storage pages of the pad app under Robolectric against an in-process
 * CloudServer: signing in from the cloud page, paging, deleting and calendar-marking a channel's
 * records, resetting a device's encryption password from the channel grid, and opening an unpaid
 * channel from the open-storage list. openChannelGrid starts the main screen and returns its grid,
 * and openRecords then taps a tile of that grid, so the first must run before the second. Both
 * helpers and tearDown share the screen field; every test assigns it, directly or through
 * openChannelGrid.
 */
package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.cloud.storage.adapter.CloudRecordQueryAdapter;
import com.mm.android.direct.cloud.storage.model.CloudRecordDay;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.cloudstorage.CloudRecordQueryFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageCreateListActivity_pad;
import com.mm.android.pad.cloudstorage.CloudStorageFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageLoginFragment_pad;
import com.mm.android.pad.cloudstorage.EncryptionConfirmPwdActivity_pad;
import com.mm.android.pad.cloudstorage.EncryptionForgetPwdActivity_pad;
import com.mm.android.pad.cloudstorage.RecordCalendarFragment_pad;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.UserLoginContainActivity_pad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The cloud storage pages from the menu's cloud row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CloudStorageJobTest {
    private PlayScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    /** The menu's cloud row, then the channel grid of the signed-in account. */
    private GridView openChannelGrid() throws InterruptedException {
        screen = PlayScreen.start();
        screen.tapMenuRow(R.string.menu_title_cloud);
        MainScreen.until(() -> screen.left() instanceof CloudStorageFragment_pad);
        assertTrue(screen.left() instanceof CloudStorageFragment_pad);
        MainScreen.idle();
        return screen.left().getView().findViewById(R.id.cloud_storage_channel_grid);
    }

    /** Taps a tile of the grid: the channel's record page of today. */
    private CloudRecordQueryFragment_pad openRecords(GridView channels, int tile) throws InterruptedException {
        // The tile index counts the grid's laid-out children, so tile 0 is the first channel
        // shown.
        PlayScreen.tap(channels.getChildAt(tile).findViewById(R.id.channel_fl));
        MainScreen.until(() -> screen.left() instanceof CloudRecordQueryFragment_pad);
        return (CloudRecordQueryFragment_pad) screen.left();
    }

    /**
     * Signed out the cloud row shows the login page; signed in there (the account's
     * devices not yet in the cache), the account's channels.
     */
    @Test
    public void theCloudPageAsksToSignInUntilTheAccountIsSignedInThenShowsItsChannels() throws Exception {
        // A fresh cloud where the account exists but no one is signed in, so the cloud row must
        // first show the login page.
        CloudServer server = MainScreen.newCloud();
        server.addAccount("ann@example.com", StringUtils.encodePassword("Secret-123"));
        // Three channels on the device, which the grid later shows as three tiles named after the
        // device.
        server.addDevice("ann@example.com", "SN-J70", "Garage", 3);
        screen = PlayScreen.start();

        screen.tapMenuRow(R.string.menu_title_cloud);
        assertTrue(screen.left() instanceof CloudStorageLoginFragment_pad);
        PlayScreen.tap(screen.left().getView().findViewById(R.id.cloud_storage_login));
        // Robolectric only records the started intent; the test checks its target and launches the
        // login window itself.
        Intent login = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(UserLoginContainActivity_pad.class.getName(), login.getComponent().getClassName());

        // signed in on the login page, the user comes back once the account is loaded
        UserLoginContainActivity_pad window = screen.launch(UserLoginContainActivity_pad.class, login);
        PlayScreen.tap(window.findViewById(R.id.userloginstep1_login));
        ((TextView) window.findViewById(R.id.account_username)).setText("ann@example.com");
        ((TextView) window.findViewById(R.id.account_password)).setText("Secret-123");
        PlayScreen.tap(window.findViewById(R.id.user_login_login_btn));
        // Both the finished login window and the account's device in the local DeviceDao cache are
        // awaited before going back to the main screen.
        MainScreen.until(() -> window.isFinishing()
                && DeviceDao.getInstance(window, "ann@example.com").getDeviceBySN("SN-J70") != null);
        assertTrue(window.isFinishing());
        // Coming back from the login window is played out as a pause and resume of the main
        // activity; only after that is the cloud page expected to replace the login page.
        screen.controller.pause().resume();
        MainScreen.until(() -> screen.left() instanceof CloudStorageFragment_pad);
        assertTrue(screen.left() instanceof CloudStorageFragment_pad);
        MainScreen.idle();
        GridView channels = screen.left().getView().findViewById(R.id.cloud_storage_channel_grid);
        assertEquals(3, channels.getAdapter().getCount());
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so all three tiles must be on screen at this size for
        // the names to match.
        for (int i = 0; i < channels.getChildCount(); i++) {
            names.add(MainScreen.text(channels.getChildAt(i).findViewById(R.id.channel_name)));
        }
        // Each name is the device name plus a two-digit channel number counted from 1, so channels
        // 0 to 2 of Garage read Garage-01 to Garage-03.
        assertEquals(Arrays.asList("Garage-01", "Garage-02", "Garage-03"), names);
    }

    /**
     * A channel's records of today come thirty at a time, two selected after a long press are
     * deleted, and the month's calendar marks the days with records.
     */
    @Test
    public void todaysRecordsPageDeleteAndTheMonthMarksTheirDays() throws Exception {
        CloudServer server = PlayScreen.signedInCloud("SN-J71", "Shed", 1);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // 35 records today, the i-th starting i minutes after midnight and lasting 30 s, more than
        // one page of the list holds.
        for (int i = 0; i < 35; i++) {
            long start = day.getTimeInMillis() + i * 60000L;
            server.addRecord("SN-J71", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", start, start + 30000L);
        }
        int today = day.get(Calendar.DAY_OF_MONTH);
        // other differs from today in every case (2 on the first of the month, else 1) and stays
        // in the same month, since only the day of the clone changes, so the calendar must mark
        // two distinct days.
        int other = today == 1 ? 2 : 1;
        Calendar otherDay = (Calendar) day.clone();
        otherDay.set(Calendar.DAY_OF_MONTH, other);
        server.addRecord("SN-J71", 0, CloudServer.PUBLIC_CLOUD, "AlarmMsg", otherDay.getTimeInMillis(),
                otherDay.getTimeInMillis() + 30000L);
        // The server now holds 36 records: 35 today and one on the other day.
        CloudRecordQueryFragment_pad page = openRecords(openChannelGrid(), 0);

        GridView records = PlayScreen.find(page.getView(), GridView.class);
        // The first load stops at thirty of today's 35.
        MainScreen.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 30);
        assertEquals(30, records.getAdapter().getCount());
        // more: the list pulled up
        page.onPullUpToRefresh(PlayScreen.find(page.getView(), PullToRefreshBase.class));
        // The pull up fetches the remaining five, giving 35.
        MainScreen.until(() -> records.getAdapter().getCount() == 35);
        assertEquals(35, records.getAdapter().getCount());

        CloudRecordQueryAdapter list = (CloudRecordQueryAdapter) records.getAdapter();
        // Ids of the first two rows of the newest-first list, the two records clicked into the
        // selection below.
        List<Long> newest = Arrays.asList(list.getItemId(0), list.getItemId(1));
        // a long press starts the selection: the bar with delete shows under the records
        records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(2), 2, list.getItemId(2));
        // The bar must show while the record grid stays visible beside it.
        assertTrue(page.getView().findViewById(R.id.ll_video_record_bottom_bar).isShown() && records.isShown());
        for (int i = 0; i < 2; i++) {
            Thread.sleep(550);
            // In selection mode these clicks pick rows 0 and 1; the server count below confirms
            // that exactly two records go.
            records.performItemClick(records.getChildAt(i), i, list.getItemId(i));
        }
        PlayScreen.tap(page.getView().findViewById(R.id.ll_video_record_delete));
        // The delete asks for confirmation in a dialog fragment, and its positive button sends the
        // delete to the server.
        DialogFragment confirm = PlayScreen.lastDialog(page);
        confirm.getDialog().findViewById(R.id.dialog_positive).performClick();
        // 36 records less the two deleted leave 34 on the server, 33 of them today.
        MainScreen.until(() -> server.recordCount() == 34);
        assertEquals(34, server.recordCount());
        // the day is read again: the first thirty of the 33 left, newest first
        MainScreen.until(() -> list.getCount() == 30 && !newest.contains(list.getItemId(0)));
        assertEquals(30, list.getCount());
        // The test expects ids one apart with the newest highest, so the top row is now the third
        // newest, one below the second deleted id.
        assertEquals(newest.get(1) - 1, list.getItemId(0));

        PlayScreen.tap(page.getView().findViewById(R.id.rll_date_select_title));
        // The calendar takes the record page's place in the same container, so it is found by the
        // page's own id.
        RecordCalendarFragment_pad month = (RecordCalendarFragment_pad) page.getFragmentManager()
                .findFragmentById(page.getId());
        View loading = month.getView().findViewById(R.id.loading_layout);
        // A tag of 0 on the loading layout is the signal awaited before the day marks are read.
        MainScreen.until(() -> Integer.valueOf(0).equals(loading.getTag()));
        GridView dates = month.getView().findViewById(R.id.grid_date);
        List<Integer> marked = new ArrayList<>();
        for (int position = 0; position < dates.getAdapter().getCount(); position++) {
            Object item = dates.getAdapter().getItem(position);
            // Counts items of type 1 whose date lies in the records' month; dated cells from any
            // other month are skipped.
            if (item instanceof CloudRecordDay && ((CloudRecordDay) item).getType() == 1
                    && ((CloudRecordDay) item).getDate().get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                marked.add(((CloudRecordDay) item).getDate().get(Calendar.DAY_OF_MONTH));
            }
        }
        marked.sort(null);
        // For example, on the 15th other is 1 and the expected list is [1, 15]; on the 1st other
        // is 2 and the list is [1, 2].
        assertEquals(Arrays.asList(Math.min(today, other), Math.max(today, other)), marked);
    }


    /** A long press on a tile resets its device's forgotten encryption password by the mailed code. */
    @Test
    public void aForgottenEncryptionPasswordIsResetFromTheChannelGrid() throws Exception {
        CloudServer server = PlayScreen.signedInCloud("SN-J72", "Attic", 1);
        GridView channels = openChannelGrid();
        // Position 0 and id 0 target the device's only channel, the first tile.
        channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(0), 0, 0);

        EncryptionForgetPwdActivity_pad forget = screen.startNext(screen.activity, EncryptionForgetPwdActivity_pad.class);
        forget.findViewById(R.id.register_code_count_down).performClick();
        // The count-down button asks for a code; the wait ends once the server has issued one for
        // the account.
        MainScreen.until(() -> server.lastValidCode("ann@example.com") != null);
        ((TextView) forget.findViewById(R.id.register_code)).setText(server.lastValidCode("ann@example.com"));
        forget.findViewById(R.id.register_code_next).performClick();
        // Next must start a page for a result, the confirm page launched after it.
        MainScreen.until(() -> shadowOf(forget).peekNextStartedActivityForResult() != null);

        EncryptionConfirmPwdActivity_pad confirm = screen.startNext(forget, EncryptionConfirmPwdActivity_pad.class);
        ((TextView) confirm.findViewById(R.id.et_input_psw)).setText("attic2026!");
        ((TextView) confirm.findViewById(R.id.et_input_psw_again)).setText("attic2026!");
        confirm.findViewById(R.id.encryption_confirm).performClick();
        MainScreen.until(confirm::isFinishing);
        // The new password must reach both the device record on the server and the password the
        // app keeps locally for the serial.
        assertEquals("attic2026!", server.device("SN-J72").cryptKey);
        assertEquals("attic2026!", AppSession.getDeviceService().getPassword("SN-J72"));
    }

    /** The open-cloud-storage list picks a device's channel; the store answers it is not paid. */
    @Test
    public void aChannelPickedInTheOpenListShowsItsRecordPageAsNotPaid() throws Exception {
        PlayScreen.signedInCloud("SN-J73", "Barn", 2);
        openChannelGrid();
        // The right title image opens the list of devices where cloud storage can be opened.
        PlayScreen.tap(screen.left().getView().findViewById(R.id.title_right_image));

        CloudStorageCreateListActivity_pad list = screen.startNext(screen.activity, CloudStorageCreateListActivity_pad.class);
        ExpandableListView devices = list.findViewById(R.id.cloud_storage_elv);
        devices.expandGroup(0);
        MainScreen.idle();
        // the group's second channel: flat position 2 under the group's row
        int position = devices.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        // The row view comes from the adapter at the computed flat position, so child 1 of group 0
        // is clicked.
        devices.performItemClick(devices.getAdapter().getView(position, null, devices), position, 0);
        MainScreen.idle();

        assertTrue(list.isFinishing());
        MainScreen.until(() -> screen.left() instanceof CloudRecordQueryFragment_pad);
        assertTrue(screen.left() instanceof CloudRecordQueryFragment_pad);
        assertEquals("SN-J73", screen.left().getArguments().getString("DEVICE_SNCODE"));
        // The channel index travels as a string, and child 1 of the group is channel index "1".
        assertEquals("1", screen.left().getArguments().getString("CHANNEL_INDEX"));
        // The not-open flag arrives as an argument, and the channel's stored open status must also
        // be other than Open.
        assertTrue(screen.left().getArguments().getBoolean("cloud_storage_not_open"));
        assertFalse(AppSession.getDeviceService().getChannel("SN-J73", "1").getOpenStatus()
                == com.mm.android.mobilecommon.entity.ChannelInfo.OpenStatus.Open);
    }
}
