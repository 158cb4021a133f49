/*
 * Sets up two cloud devices for the signed-in account, refreshes them through the presenter and
 * adds three devices directly to the device manager, then checks the presenter's name search and
 * device ids. The presenter's "local" lists hold the cloud devices from the refresh, while its
 * "all" lists hold the devices added through the device manager; the assertions keep the two sets
 * apart. Cloud devices carry ids offset by 1000000 from their database rows.
 */
package com.mm.android.base.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.mm.android.base.devicelist.contract.DeviceListContract;
import com.mm.android.base.devicelist.data.DeviceRepository;
import com.mm.android.base.devicelist.presenter.DeviceListPresenterImpl;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device list rules of the picker's data side: name search and the cloud id offset. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The view counts refreshes so setUp can wait for the cloud refresh to finish.
     */
    private final View view = new View();
    private DeviceListPresenterImpl<View, DeviceRepository> presenter;

    /** A page that counts refreshes. */
    static class View implements DeviceListContract.DeviceListView {
        int refreshed;

        @Override
        public void onRefreshSuccess() {
            refreshed++;
        }

        @Override
        public Context getContextInfo() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void showToastInfo(int resId, int code) {
        }

        @Override
        public void showToastInfo(String msg, int code) {
        }

        @Override
        public void showProgressDialog(int resId, boolean cancelable) {
        }

        @Override
        public void cancelProgressDialog() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // The channel id singleton may still hold a database from an earlier test; closing it
        // first lets init open one for this test's context.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(context);
        CloudServer server = TestSession.newServer(context);
        server.addDevice("ann@example.com", "SN-H", "Hall cloud", 2);
        server.addDevice("ann@example.com", "SN-Y", "Yard", 1);
        TestSession.signIn();
        presenter = new DeviceListPresenterImpl<>(view);
        presenter.refreshDeviceList(context);
        // The refresh finishes asynchronously; exactly one refresh must arrive before the other
        // devices are added.
        TestSession.until(() -> view.refreshed > 0);
        assertEquals(1, view.refreshed);
        addLocal("Hall", 0);
        addLocal("Hallway door", 1);
        addLocal("Garden", 0);
    }

    private static void addLocal(String name, int strategy) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp("192.0.2.10");
        device.setPort("37777");
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
    }

    private static List<String> names(List<DeviceInfo> devices) {
        List<String> out = new ArrayList<>();
        for (DeviceInfo d : devices) {
            out.add(d.getDeviceName());
        }
        return out;
    }

    @Test
    public void searchMatchesPartOfTheNameIgnoringCase() {
        // Case is ignored and any part of the name matches, so "hAL" finds both names containing
        // "hal" but not "Hall cloud", which is a cloud device.
        assertEquals(java.util.Arrays.asList("Hall", "Hallway door"), names(presenter.getDevicesByName("hAL")));
        // The order differs from the order of addition: the two strategy-0 devices come before the
        // strategy-1 one.
        assertEquals(java.util.Arrays.asList("Hall", "Garden", "Hallway door"), names(presenter.getAllDevices()));
        assertEquals(java.util.Arrays.asList("Hall cloud"), names(presenter.getLocalDevicesByName("hall")));
        assertTrue(presenter.getDevicesByName("nothing").isEmpty());
    }

    @Test
    public void cloudDeviceIdsCarryTheOffset() {
        // Both cloud devices come back here, each with its database row id plus 1000000; a row
        // with id 5 would show as 1000005.
        List<DeviceInfo> cloud = presenter.getLocalDevices();
        assertEquals(2, cloud.size());
        DeviceDao dao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
        for (DeviceInfo d : cloud) {
            assertTrue(d.getDeviceId() >= 1000000);
            // Subtracting the offset must find the stored row with the same serial number.
            assertEquals(d.getSerialNumber(), dao.getDeviceById(d.getDeviceId() - 1000000).getSN());
        }
        for (DeviceInfo d : presenter.getAllDevices()) {
            assertTrue(d.getDeviceId() < 1000000);
        }

        // Logging out leaves no cloud devices for the presenter to list.
        AppSession.getAccountService().logout();
        assertTrue(presenter.getLocalDevices().isEmpty());
    }
}
