/*
 * Drives a cloud device's time zone page and the zone list and summer time pages it asks for, then
 * checks the test cloud server and local table after the save. setUp creates a server with one
 * device, signs in and syncs, so DeviceDao holds the row given to the time zone page. A click on
 * the zone page posts an ActionEvent, and onEvent keeps its bundle in opened. show then puts the
 * requested page over the others with that bundle, and the list and summer time pages write their
 * answers back into the still-open zone page. The second test shows the summer time page alone to
 * check how a day past a month's end is read.
 */
package com.mm.android.pad.devicemanager.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceSelectTimeZoneFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceSumTimeFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceTimeZoneFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/**
 * A cloud device's time zone picked from the list and its summer time moved on the pickers
 * ("MM-dd HH:mm") reach the cloud when the time zone page saves.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTimeZonePagesTest {
    private Context context;
    private CloudServer server;
    private ActivityController<FragmentActivity> controller;
    /**
     * Bundle of the last page request. It is null until the zone page posts one, so each read
     * follows the click that causes it.
     */
    private Bundle opened;

    /** The page requests the time zone page posts, which the main activity routes. */
    @Subscribe
    public void onEvent(BaseEvent event) {
        // Only the page-request action is kept; any other event is ignored.
        if (event instanceof ActionEvent && "device_manager_3page_action".equals(event.getAction())) {
            opened = ((ActionEvent) event).getBundle();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        server.addDevice("ann@example.com", "SN-Z", "Garden", 1);
        TestSession.signIn();
        // The sync must answer 20000 before the page is built, or DeviceDao would have no SN-Z row
        // to pass in.
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
        EventBus.getDefault().register(this);
        // Built after registering, so requests posted from pages shown in this activity are always
        // seen.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Pausing, stopping and destroying the activity also tears down every page added to it.
        controller.pause().stop().destroy();
    }

    /** Shows the page over the others, as the right pane does. */
    private <F extends Fragment> F show(F page, Bundle args) {
        page.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                .addToBackStack(null).commit();
        // Runs the add now instead of on a later loop, so the page's view exists when show
        // returns.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Drains posted main-thread work, such as a page's first fill of its fields.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Reads a view's current text each call, so a value can be polled until the page changes it.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment page, int id) {
        // Idling after the click lets the posted page request reach onEvent before opened is read.
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedZoneAndMovedSummerTimeAreSavedToTheCloud() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("deviceEntity", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-Z"));
        args.putInt("type", 1);
        CloudDeviceTimeZoneFragment_pad zonePage = show(new CloudDeviceTimeZoneFragment_pad(), args);
        // The zone page fills its summer time fields asynchronously, so the test polls until the
        // start reads 03-01 02:00 before checking the zone label.
        TestSession.until(() -> "03-01 02:00".equals(text(zonePage, R.id.add_device_date_time_from)));
        assertEquals("(UTC+00:00)London", text(zonePage, R.id.add_device_timezone_utc));

        // The zone list opens on the device's zone and answers the tapped one.
        click(zonePage, R.id.add_device_time_zone);
        assertEquals("device_manager_cloud_device_select_time_zon_fragment_flag", opened.getString("device_manager_3page_flag_key"));
        // The request bundle becomes the list's arguments, which is how the list opens on the
        // device's current zone.
        CloudDeviceSelectTimeZoneFragment_pad zoneList = show(new CloudDeviceSelectTimeZoneFragment_pad(), opened);
        ListView list = (ListView) zoneList.getView().findViewById(R.id.time_zone_list);
        // Taps position 12 with id 12 and no row view. The zone page then shows
        // (UTC+07:00)Jakarta, and 12 is later read back from the server as the area index.
        list.performItemClick(null, 12, 12);
        // The list hands its answer back through the main looper, so idling is needed before the
        // zone page shows it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(UTC+07:00)Jakarta", text(zonePage, R.id.add_device_timezone_utc));

        // Summer time on, its start moved to 5 April and its end to 03:00.
        click(zonePage, R.id.add_device_summer_time_switch);
        // With the switch on, the select row posts a request carrying the current start, 03-01
        // 02:00, in from_time.
        click(zonePage, R.id.add_device_summer_time_select);
        assertEquals("device_manager_cloud_device_sumtime_fragment_flag", opened.getString("device_manager_3page_flag_key"));
        assertEquals("03-01 02:00", opened.getString("from_time"));
        // The bundle's from_time and to_time become the summer time page's starting values.
        CloudDeviceSumTimeFragment_pad sumPage = show(new CloudDeviceSumTimeFragment_pad(), opened);
        assertEquals("03-01 02:00", text(sumPage, R.id.summer_time_from_date));
        assertEquals("11-01 02:00", text(sumPage, R.id.summer_time_to_date));
        ((DatePicker) sumPage.getView().findViewById(R.id.from_date_picker)).updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.APRIL, 5);
        ((TimePicker) sumPage.getView().findViewById(R.id.to_time_picker)).setCurrentHour(3);
        // Each picker moves only its own part: the date picker turns the start's MM-dd from 03-01
        // into 04-05 and keeps 02:00, and the time picker turns the end's hour from 02 into 03 and
        // keeps 11-01. The year passed to updateDate is not part of the shown format.
        assertEquals("04-05 02:00", text(sumPage, R.id.summer_time_from_date));
        assertEquals("11-01 03:00", text(sumPage, R.id.summer_time_to_date));
        // Saving hands both strings back to the zone page, which still holds them after the summer
        // time page is done.
        click(sumPage, R.id.title_right_image);
        assertEquals("04-05 02:00", text(zonePage, R.id.add_device_date_time_from));
        assertEquals("11-01 03:00", text(zonePage, R.id.add_device_date_time_to));

        // Only this control sends zone and summer time to the cloud; nothing before it changes the
        // server.
        click(zonePage, R.id.add_device_tiem_zone_preview);
        // The save is asynchronous, so the server's summer time flag is polled before its other
        // fields are read.
        TestSession.until(() -> server.device("SN-Z").summerTime);
        CloudServer.Device saved = server.device("SN-Z");
        assertEquals(12, saved.areaIndex);
        assertTrue(saved.summerTime);
        assertEquals("04-05 02:00", saved.beginSumTime);
        assertEquals("11-01 03:00", saved.endSumTime);
        // The local table is updated separately from the server, so it gets its own poll.
        TestSession.until(() -> DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-Z").getAreaIndex() == 12);
        assertEquals(12, DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-Z").getAreaIndex());
    }

    @Test
    public void summerTimeOfADayThatAMonthLacksRollsIntoTheNextMonth() throws Exception {
        Bundle args = new Bundle();
        // April has 30 days, so day 31 is one past its end.
        args.putString("from_time", "04-31 02:00");
        args.putString("to_time", "10-31 03:00");
        CloudDeviceSumTimeFragment_pad sumPage = show(new CloudDeviceSumTimeFragment_pad(), args);
        // The start rolls one day forward into May as 05-01 and keeps its time. The end, 10-31, is
        // a real date and is shown unchanged.
        assertEquals("05-01 02:00", text(sumPage, R.id.summer_time_from_date));
        assertEquals("10-31 03:00", text(sumPage, R.id.summer_time_to_date));
    }
}
