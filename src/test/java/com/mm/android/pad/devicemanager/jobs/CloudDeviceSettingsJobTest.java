/*
 * Drives the whole app through MainScreen against a simulated cloud server. Each test signs in,
 * adds a device on the server and pulls the account's device list with DeviceListTask. It then
 * starts the main screen and taps from the device manager's cloud list into that device's pages.
 * One test renames the device and checks the server's record; the other offers an upgrade and
 * checks the text on the upgrade page. The list is fetched before start() so that the cloud row is
 * there to tap.
 */
package com.mm.android.pad.devicemanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceEditFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceNameFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudUpgradFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceFunctionFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A cloud device renamed from its function page's settings is renamed on the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceSettingsJobTest {
    /**
     * Set by each test once the main screen starts; tearDown relies on it being non-null.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void cloudDeviceRenamedFromItsFunctionPageIsRenamedOnTheCloud() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer server = MainScreen.signedInCloud();
        server.addDevice("ann@example.com", "SN-J20", "Garage", 1);
        // Blocks until the device list task calls back, so the fetched list exists before the
        // screen is built.
        TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        screen = MainScreen.start();
        DeviceManagerFragment_pad list = screen.openDeviceManager();
        // Row 0 is the only cloud device, Garage; tapRow first waits past the half-second tap
        // guard.
        MainScreen.tapRow((ListView) list.getView().findViewById(R.id.device_manager_cloud_list), 0);

        // The function page opens in the right pane and shows the device name as its title.
        DeviceFunctionFragment_pad function = (DeviceFunctionFragment_pad) screen.right();
        assertEquals("Garage", MainScreen.text(function, R.id.title_center));
        MainScreen.tap(function, R.id.device_function_edit);
        assertTrue(screen.right() instanceof CloudDeviceEditFragment_pad);
        MainScreen.tap(screen.right(), R.id.cloud_device_edit_name_layout);
        assertTrue(screen.right() instanceof CloudDeviceNameFragment_pad);
        ((EditText) screen.right().getView().findViewById(R.id.cloud_device_name_edit)).setText("Side gate");
        // Confirms the new name; the rename reaches the server asynchronously.
        MainScreen.tap(screen.right(), R.id.title_right_image);

        // until gives up after 10 s without failing, so the assertion below is what fails a rename
        // that never arrives.
        MainScreen.until(() -> "Side gate".equals(server.device("SN-J20").name));
        assertEquals("Side gate", server.device("SN-J20").name);
    }

    @Test
    public void offeredUpgradeOpensWithItsDescription() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer server = MainScreen.signedInCloud();
        CloudServer.Device device = server.addDevice("ann@example.com", "SN-J20U", "Porch", 1);
        // The upgrade build is later than the installed soft build, which is the upgrade offer
        // this test expects the page to open.
        device.softBuild = "2024-01-01 00:00:00";
        device.upgradeBuild = "2024-06-01 00:00:00";
        // The server holds the description Base64-encoded, while the page is expected to show the
        // plain text.
        device.upgradeDescription = Base64.encodeToString("Faster start".getBytes("utf-8"), Base64.DEFAULT);
        TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute(""));
        screen = MainScreen.start();
        DeviceManagerFragment_pad list = screen.openDeviceManager();
        MainScreen.tapRow((ListView) list.getView().findViewById(R.id.device_manager_cloud_list), 0);

        MainScreen.tap(screen.right(), R.id.device_function_cloud_upgrade);
        // The upgrade page is polled for rather than checked at once, since it appears only after
        // the upgrade info comes back.
        MainScreen.until(() -> screen.right() instanceof CloudUpgradFragment_pad);
        assertEquals("Faster start", MainScreen.text(screen.right(), R.id.upgrage_description));
    }
}
