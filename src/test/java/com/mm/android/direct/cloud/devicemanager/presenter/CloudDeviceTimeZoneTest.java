/*
 * Opens the cloud device's time zone page through its presenter, saves an area and a summer time,
 * and opens it again on a fresh entity to check that the cloud gives the same settings back. It
 * also checks that a summer time ending when it starts is refused, both on the summer time page
 * and on save. The presenter reads and writes the area index on the device entity it is given. The
 * page's loading flag follows showWaiting and hideLoading, and open returns only once it is
 * cleared.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.server.CloudServer;
import com.mm.android.direct.cloud.devicemanager.view.CloudDeviceTimeZoneView;
import com.mm.android.direct.cloud.devicemanager.view.ISummerTimeView;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.android.service.CloudLoginTest;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A device's time zone and summer time saved on its page is what the cloud gives the page later. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTimeZoneTest {
    private Context context;
    private CloudServer server;

    /**
     * Records what the presenters show and answers their questions from its own fields: the summer
     * switch state and the from and to times.
     */
    static class Page implements CloudDeviceTimeZoneView, ISummerTimeView {
        String utc, from, to, toast;
        boolean summer, closed, loading, saved;

        public void setUtcText(String cityName) { utc = cityName; }
        public void openTimeZoneSelect(int areaIndex) { }
        public boolean isSummerTimeSelected() { return summer; }
        public void setSummerTimeSelected(boolean selected) { summer = selected; }
        public void setSummerTimeSelectVisibility(int visibility) { }
        public void setDateFromText(String time) { from = time; }
        public void setDateToText(String time) { to = time; }
        public void openSummerTimePage(String fromTime, String toTime) { }
        public boolean isDefaultSelected() { return false; }
        public void showWaiting() { loading = true; }
        public void hideLoading() { loading = false; }
        public void showToast(String msg, int code) { toast = msg; }
        public void closeFragment() { closed = true; }
        public void switchTimeLayout(Context context, int listIndex) { }
        public void showTip(String tip, int code) { toast = tip; }
        public String getFromTime() { return from; }
        public String getToTime() { return to; }
        public void saveSummerTime() { saved = true; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        server.addDevice("ann@example.com", "SN-V", "Door", 1);
        TestSession.signIn();
    }

    private CloudDeviceTimeZonePresenter open(Page page, DeviceEntity device) throws InterruptedException {
        CloudDeviceTimeZonePresenter presenter = new CloudDeviceTimeZonePresenter(context, page, device);
        // Type and enabled state are set before applyType starts the load; the wait then holds
        // until the presenter hides its loading.
        presenter.setType(1);
        presenter.setEnabled(true);
        presenter.applyType(1);
        TestSession.until(() -> !page.loading);
        return presenter;
    }

    /**
     * A bare view carrying the clicked control's id is all these tests pass to onClick.
     */
    private static View click(int id) {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setId(id);
        return v;
    }

    @Test
    public void savedZoneAndSummerTimeComeBackFromTheCloud() throws Exception {
        DeviceEntity device = new DeviceEntity();
        device.setSN("SN-V");
        Page page = new Page();
        CloudDeviceTimeZonePresenter presenter = open(page, device);
        assertFalse(page.summer);
        // The area is set on the entity the presenter holds, before saving.
        device.setAreaIndex(12);
        // Summer time starts off, so this click turns it on.
        presenter.onClick(click(R.id.add_device_summer_time_switch));
        presenter.setSummerTime("04-01 02:00", "10-01 03:00");
        // This click saves to the cloud; the page closes once the save is done.
        presenter.onClick(click(R.id.add_device_tiem_zone_preview));
        TestSession.until(() -> page.closed);
        assertTrue(page.closed);

        DeviceEntity again = new DeviceEntity();
        again.setSN("SN-V");
        Page later = new Page();
        open(later, again);
        // The fresh entity gets the saved area from the cloud, and the page shows that area's UTC
        // text and the saved summer times.
        assertEquals(12, again.getAreaIndex());
        assertEquals("(UTC+07:00)Jakarta", later.utc);
        assertTrue(later.summer);
        assertEquals("04-01 02:00", later.from);
        assertEquals("10-01 03:00", later.to);
    }

    @Test
    public void summerTimeThatEndsWhenItStartsIsNotSaved() throws Exception {
        Page page = new Page();
        // The start and end times are equal.
        page.from = "04-01 02:00";
        page.to = "04-01 02:00";
        SummerTimePresenter presenter = new SummerTimePresenter(context, page);
        presenter.setEnabled(true);
        // The title button on the summer time page checks the times before saving; equal times
        // give the same-time message and nothing is saved.
        presenter.onClick(click(R.id.title_right_image));
        assertFalse(page.saved);
        assertEquals(context.getString(R.string.cloud4_summer_time_same), page.toast);

        DeviceEntity device = new DeviceEntity();
        device.setSN("SN-V");
        Page zonePage = new Page();
        CloudDeviceTimeZonePresenter zone = open(zonePage, device);
        zone.onClick(click(R.id.add_device_summer_time_switch));
        zone.setSummerTime("04-01 02:00", "04-01 02:00");
        // The same times are refused on save too: the page stays open and the cloud keeps summer
        // time off.
        zone.onClick(click(R.id.add_device_tiem_zone_preview));
        TestSession.until(() -> !zonePage.loading);
        assertFalse(zonePage.closed);
        assertFalse(server.device("SN-V").summerTime);
    }
}
