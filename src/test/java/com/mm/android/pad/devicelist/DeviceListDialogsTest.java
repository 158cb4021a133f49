/*
 * Shows the picker's record-type and playback-date dialog fragments on a bare FragmentActivity and
 * checks what they post on the default EventBus. The test class registers itself as a subscriber
 * for each test and keeps the last BundleEvent it sees, so a null field means nothing was posted.
 * show sets the arguments, commits the dialog and drains the main looper, so the dialog's view can
 * be clicked right away.
 */
package com.mm.android.pad.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** The picker's record-type and playback-time dialogs report the choice on the event bus. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListDialogsTest {
    private FragmentActivity host;
    /**
     * Stays null until a dialog posts a BundleEvent; a later event replaces an earlier one.
     */
    private BundleEvent received;

    @Subscribe
    public void onEvent(BaseEvent event) {
        // The subscription receives every BaseEvent, so other event kinds on the default bus are
        // skipped here.
        if (event instanceof BundleEvent) {
            received = (BundleEvent) event;
        }
    }

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(FragmentActivity.class);
        // Registered for each test and unregistered in tearDown, so the default bus keeps no
        // subscriber from a finished test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private View show(DialogFragment dialog, Bundle args) {
        // Arguments are set before show, while the fragment is not yet added.
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "");
        // Running pending transactions applies the commit from show now, so getView returns the
        // built view.
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void recordTypeIsPostedOnSave() {
        Bundle args = new Bundle();
        // playbackType 1 preselects the alarm button; saving with motion posts 2.
        args.putInt("playbackType", 1);
        View view = show(new RecordTypeDialogFragment(), args);
        assertEquals(R.id.record_type_alarm, ((android.widget.RadioGroup) view.findViewById(R.id.record_type_group)).getCheckedRadioButtonId());

        view.findViewById(R.id.record_type_motion).performClick();
        view.findViewById(R.id.record_type_save).performClick();

        assertEquals("close_record_type_select", received.getAction());
        assertEquals(2, received.getBundle().getInt("playbackType"));
    }

    /** The calendar cell of a day in the month the calendar shows. */
    private static View dayCell(ViewGroup calendar, int day) {
        // Depth-first search through nested groups: the first match in child order wins, and null
        // comes back if no cell shows the day.
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = dayCell((ViewGroup) child, day);
                if (found != null) {
                    return found;
                }
            } else if (child.getTag() != null && String.valueOf(day).equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void playbackTimeTakesTheTappedDayAndChecksTheRange() {
        // Both times fall on the 1st of the current month, from 09:00 to 10:00, with seconds and
        // milliseconds zeroed so the later equality checks are exact.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date start = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 10);
        Date end = c.getTime();
        Bundle args = new Bundle();
        args.putSerializable("start_time", start);
        args.putSerializable("end_time", end);
        args.putString("source", "playback");
        View view = show(new PlaybackDateDialogFragment(), args);
        ViewGroup calendar = view.findViewById(R.id.calendarView);

        // The end moved to the 5th makes the span 4 days, longer than 72 hours.
        view.findViewById(R.id.dialog_playback_date_end).performClick();
        // From the 1st at 09:00 to the 5th at 10:00 is 97 hours, over 72, so save shows the toast
        // and posts nothing.
        dayCell(calendar, 5).performClick();
        view.findViewById(R.id.dialog_playback_date_save).performClick();
        assertNull(received);
        assertEquals(host.getString(R.string.playback_time_too_long), ShadowToast.getTextOfLatestToast());

        // The start moved to the 3rd makes it 2 days and 1 hour.
        view.findViewById(R.id.dialog_playback_date_start).performClick();
        // From the 3rd at 09:00 to the 5th at 10:00 is 49 hours, within the limit, so save posts
        // the range.
        dayCell(calendar, 3).performClick();
        view.findViewById(R.id.dialog_playback_date_save).performClick();
        assertNotNull(received);
        assertEquals("close_start_end_time_select", received.getAction());
        // The tapped day replaces only the date and each end keeps its hour, so the expected
        // values change just the day and hour of c.
        c.set(Calendar.DAY_OF_MONTH, 3);
        c.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals(c.getTime(), received.getBundle().getSerializable("start_time"));
        c.set(Calendar.DAY_OF_MONTH, 5);
        c.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals(c.getTime(), received.getBundle().getSerializable("end_time"));
    }
}
