/*
 * Opens the cloud upgrade page for one device and walks it through the version, progress and
 * failure states the test cloud server reports. setUp gives the server's device current version
 * 1.0 and an offered 2.0 with a later build, a URL and a Base64 description. Each test adjusts
 * that record before calling open, which sets the platform, signs in, syncs, and hosts the page
 * with a DeviceVersion built from the record. Tests then either start the upgrade and poll the
 * page until the server's outcome shows, or feed QueryProgressResult directly and idle the looper
 * to see each state.
 */
package com.mm.android.pad.devicemanager.function;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.params.DeviceVersion;
import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.function.view.CloudUpgradFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The cloud upgrade page through the download and install states the cloud reports, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class CloudUpgradeStatesTest {
    private Context context;
    private CloudServer server;
    /**
     * The server's own record of SN-U. Fields changed before open are what the sync and the page's
     * arguments see; softVersion is read back afterwards to see whether an upgrade took place.
     */
    private CloudServer.Device device;
    private ActivityController<FragmentActivity> controller;
    /**
     * The hosted page. Tests call its startUpgrade and QueryProgressResult directly instead of
     * going through its views.
     */
    private CloudUpgradFragment_pad page;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        device = server.addDevice("ann@example.com", "SN-U", "Porch", 1);
        device.softVersion = "1.0";
        device.softBuild = "2024-01-01 00:00:00";
        device.upgradeVersion = "2.0";
        device.upgradeBuild = "2024-06-01 00:00:00";
        device.upgradeUrl = "http://192.0.2.10/firmware.bin";
        // The description is kept as Base64 of UTF-8 bytes; the page shows it decoded as Faster
        // start.
        device.upgradeDescription = Base64.encodeToString("Faster start".getBytes("utf-8"), Base64.DEFAULT);
    }

    @After
    public void tearDown() {
        // controller is null when open was never reached, so there is no activity to tear down.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Upgrade version and build are fixed at 2.0 and the June build instead of read from device.
     * So when a test blanks device.upgradeVersion, only the server changes while the page is still
     * offered 2.0.
     */
    private DeviceVersion version() {
        DeviceVersion v = new DeviceVersion();
        v.setSWVersion(device.softVersion);
        v.setSoftBuild(device.softBuild);
        v.setUpgradeVersion("2.0");
        v.setUpgradeBuild("2024-06-01 00:00:00");
        v.setUpgradeUrl(device.upgradeUrl);
        v.setUpgradeDescription(device.upgradeDescription);
        return v;
    }

    /** Syncs the account's devices and opens the page as the device function page does. */
    private void open(int platform, String status, String percent) throws Exception {
        // Set before the sync so the synced device carries this platform value.
        device.platform = platform;
        TestSession.signIn();
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
        Bundle args = new Bundle();
        args.putSerializable("deviecVersion", version());
        args.putString("devSN", "SN-U");
        // Only a page opened during an upgrade gets a status and percent; otherwise neither key is
        // present.
        if (status != null) {
            args.putString("upgradeStatus", status);
            args.putString("upgradePercent", percent);
        }
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        page = new CloudUpgradFragment_pad();
        page.setArguments(args);
        // commitNow adds the page synchronously, and the idle that follows runs the work it
        // posted.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return page.getView().findViewById(id).getVisibility();
    }

    @Test
    public void deviceUpgradesThroughDownloadAndInstallToTheOfferedVersion() throws Exception {
        open(1, null, null);
        assertEquals("1.0", text(R.id.current_version));
        assertEquals("Faster start", text(R.id.upgrage_description));
        // The button shows because the offered build, June, is later than the current build,
        // January.
        assertEquals(View.VISIBLE, visibility(R.id.upgrade));

        page.startUpgrade();
        // The progress panel appears as soon as the upgrade starts, before any answer from the
        // server.
        assertEquals(View.VISIBLE, visibility(R.id.progress_panel));
        // Download and install run asynchronously, so the label is polled until it reads 2.0. Then
        // the panel and the description block are hidden, and the server holds 2.0.
        TestSession.until(() -> "2.0".equals(text(R.id.current_version)));
        assertEquals("2.0", text(R.id.current_version));
        assertEquals(View.GONE, visibility(R.id.progress_panel));
        assertEquals(View.GONE, visibility(R.id.cloud_upgrade_content));
        assertEquals("2.0", server.device("SN-U").softVersion);
    }

    @Test
    public void progressNeverGoesBackWithinAStateAndIdleBeforeTheEndIsAFailure() throws Exception {
        open(2, null, null);
        ProgressBar bar = (ProgressBar) page.getView().findViewById(R.id.progressbar);
        // Progress results are fed with code 20000 and the device's serial. Each is followed by an
        // idle so the page's posted update runs before the check.
        page.QueryProgressResult(20000, "SN-U", "downloading", "60");
        shadowOf(Looper.getMainLooper()).idle();
        // The text is the download label with the percent and a % sign appended.
        assertEquals(context.getString(R.string.device_settings_cloud_upgrade_download) + "60%", text(R.id.progress_text));
        // A lower 55 in the same downloading state is ignored, so the bar stays at 60.
        page.QueryProgressResult(20000, "SN-U", "downloading", "55");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, bar.getProgress());
        // A new state, upgrading, starts its own count, so 10 is taken even though it is below the
        // 60 reached while downloading.
        page.QueryProgressResult(20000, "SN-U", "upgrading", "10");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.device_settings_cloud_upgrade_upgrading) + "10%", text(R.id.progress_text));
        assertEquals(10, bar.getProgress());

        // idle arriving before the upgrade finished is treated as a failure: the button returns,
        // the panel hides and the version stays 1.0.
        page.QueryProgressResult(20000, "SN-U", "idle", "0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.upgrade));
        assertEquals(View.GONE, visibility(R.id.progress_panel));
        assertEquals("1.0", text(R.id.current_version));
    }

    @Test
    public void pageOpenedDuringAnUpgradeFollowsTheCloudToTheEnd() throws Exception {
        // The server already reports upgrading at 100 while the page's arguments say 50. Without
        // any tap the page follows the server to 2.0 and shows no upgrade button.
        device.upgradeStatus = "upgrading";
        device.upgradePercent = 100;
        open(2, "upgrading", "50");
        TestSession.until(() -> "2.0".equals(text(R.id.current_version)));
        assertEquals("2.0", text(R.id.current_version));
        assertEquals(View.GONE, visibility(R.id.progress_panel));
        assertEquals(View.GONE, visibility(R.id.upgrade));
    }

    @Test
    public void upgradeTheCloudRefusesBringsTheButtonBack() throws Exception {
        // With the server's offered version blank, the start is refused. The page hides the button
        // at once and shows it again once the refusal comes back; the server stays on 1.0.
        device.upgradeVersion = "";
        open(2, null, null);
        page.startUpgrade();
        assertEquals(View.GONE, visibility(R.id.upgrade));
        TestSession.until(() -> visibility(R.id.upgrade) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.upgrade));
        assertEquals(View.GONE, visibility(R.id.progress_panel));
        assertEquals("1.0", server.device("SN-U").softVersion);
    }

    @Test
    public void noNewerBuildOffersNoUpgrade() throws Exception {
        // The current build now equals the offered one, so neither the button nor the description
        // block is shown.
        device.softBuild = "2024-06-01 00:00:00";
        open(2, null, null);
        assertEquals(View.GONE, visibility(R.id.upgrade));
        assertEquals(View.GONE, visibility(R.id.cloud_upgrade_content));
    }
}
