/*
 * Starts the app with one saved recorder and walks from its function page through the remote
 * config list and a channel chooser into the motion detection page. There it toggles motion
 * detection and saves. Before and after, motionEnabled reads the setting straight from the
 * simulated device over a session of its own, so the test checks the device and not the page.
 * answered watches the latest dialog to tell when the device has replied.
 */
package com.mm.android.pad.devicemanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.common.view.ChannelChooseFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.motiondetect.MotionDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.view.TeleConfigListFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.data.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Remote config from a recorder's function page: motion detection of a chosen channel,
 * switched and saved, is what the device then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobTest {
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void motionDetectionSwitchedOnAChosenChannelIsSavedOnTheDevice() throws Exception {
        MainScreen.freshStandIns();
        DeviceInfo nvr = MainScreen.saveDevice("Recorder", "192.0.2.10", "admin123", 0, 4);
        // Read before the app starts, so the test flips whatever state the device begins with
        // instead of assuming one.
        boolean before = motionEnabled(nvr, 2);
        screen = MainScreen.start();
        DeviceManagerFragment_pad list = screen.openDeviceManager();
        MainScreen.tapRow((ListView) list.getView().findViewById(R.id.device_manager_local_list), 0);
        MainScreen.tap(screen.right(), R.id.device_function_cloud_remote_config);

        assertTrue(screen.right() instanceof TeleConfigListFragment_pad);
        // The config list loads behind a progress dialog, so rows are tapped only after it closes.
        MainScreen.until(() -> answered());
        ListView configs = (ListView) screen.right().getView().findViewById(R.id.list);
        // tapRow waits past the half-second tap guard, so this tap and the next both count.
        MainScreen.tapRow(configs, 0);
        // the first item of video detection: motion detection, for a channel picked first
        MainScreen.tapRow(configs, 1);
        assertTrue(screen.right() instanceof ChannelChooseFragment_pad);
        ListView channels = (ListView) screen.right().getView().findViewById(R.id.list);
        // Row 2 of the chooser is channel 2, as the nChannelID check below confirms.
        MainScreen.tapRow(channels, 2);
        MainScreen.tap(screen.right(), R.id.title_right_image);
        MainScreen.until(() -> screen.right() instanceof MotionDetectConfigFragment_pad);

        MotionDetectConfigFragment_pad motion = (MotionDetectConfigFragment_pad) screen.right();
        assertEquals(2, ((CFG_MOTION_INFO) motion.getArguments().getSerializable("motionDetect")).nChannelID);
        // Toggles the enable switch; the title's right button then saves it.
        MainScreen.tap(motion, R.id.motion_enable_layout);
        MainScreen.tap(motion, R.id.title_right_image);
        // Waits both for the save dialog to close and for the device to report the flipped value.
        MainScreen.until(() -> answered() && motionEnabled(nvr, 2) != before);

        assertEquals(!before, motionEnabled(nvr, 2));
        // Channel 1 is compared with channel 2's starting value, so the test expects the two
        // channels to start alike and channel 1 to stay untouched.
        assertEquals(before, motionEnabled(nvr, 1));
    }

    /** True once the device's answer has come: the progress dialog is gone. */
    private static boolean answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no dialog was ever shown, that also counts as answered.
        return dialog == null || !dialog.isShowing();
    }

    /** Reads the channel's motion detection from the simulated device, in a session of its own. */
    private static boolean motionEnabled(DeviceInfo device, int channel) {
        // Each call logs in and out, so it can run before the app starts as well as after.
        long handle = MainScreen.session(device);
        try {
            CFG_MOTION_INFO read = new CFG_MOTION_INFO();
            assertTrue(INetSDK.GetNewDevConfig(handle, "MotionDetect", channel, read, null, 5000));
            return read.bEnable;
        } finally {
            // Logout sits in finally, so the session closes even when the read fails its
            // assertion.
            INetSDK.Logout(handle);
        }
    }
}
