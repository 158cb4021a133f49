/*
 * Follows a recorder's motion detection settings from the device manager through remote config and
 * channel choice. A single touch on the detect-area page's grid is sent back as an activity result
 * and saved. The device's own motion detection config is then read back through the device SDK:
 * only the touched cell of channel index 2 may become 1, with its neighbour and channel index 1
 * left at 0. The waits lean on answered, which watches the latest dialog close, and region, which
 * logs in and reads a channel's grid.
 */
package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.common.view.ChannelChooseFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.motiondetect.MotionDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.view.TeleConfigListFragment_pad;
import com.mm.android.playmodule.p_areadetect.DetectAreaActivity;
import com.mm.android.playmodule.views.MotionAreaView;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The motion detection page of a recorder channel opens the detect-area page (by its route),
 * the cell drawn there comes back to it, and saved it is the area the device detects in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DetectAreaJobTest {
    private PlayScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void aCellDrawnOnTheDetectAreaIsSavedInTheChannelsMotionDetection() throws Exception {
        MainScreen.freshStandIns();
        DeviceInfo nvr = PlayScreen.saveDevice("Recorder", "192.0.2.10", "admin123", 0, 4);
        screen = PlayScreen.start();

        // device manager, the recorder, remote config, video detection: motion detection of channel 3
        screen.tapMenuRow(R.string.menu_title_device_manager);
        // Row 0 is expected to be the recorder saved just above.
        PlayScreen.tapRow(screen.left().getView().findViewById(R.id.device_manager_local_list), 0);
        PlayScreen.tap(screen.right().getView().findViewById(R.id.device_function_cloud_remote_config));
        assertTrue(screen.right() instanceof TeleConfigListFragment_pad);
        // The remote config list must have the device's answer before its rows are tapped.
        MainScreen.until(DetectAreaJobTest::answered);
        ListView configs = screen.right().getView().findViewById(R.id.list);
        PlayScreen.tapRow(configs, 0);
        PlayScreen.tapRow(configs, 1);
        assertTrue(screen.right() instanceof ChannelChooseFragment_pad);
        // Row 2 is the page's channel 3, which the device reads below address as channel index 2.
        PlayScreen.tapRow(screen.right().getView().findViewById(R.id.list), 2);
        PlayScreen.tap(screen.right().getView().findViewById(R.id.title_right_image));
        MainScreen.until(() -> screen.right() instanceof MotionDetectConfigFragment_pad && answered());
        MotionDetectConfigFragment_pad motion = (MotionDetectConfigFragment_pad) screen.right();

        PlayScreen.tap(motion.getView().findViewById(R.id.more_config_btn_layout));
        PlayScreen.tap(motion.getView().findViewById(R.id.region_layout));
        // The pending start-for-result of the detect-area page is captured with its request code
        // so the test can launch it and later answer it.
        ShadowActivity.IntentForResult request = PlayScreen.take(screen.activity, DetectAreaActivity.class);
        assertEquals(104, request.requestCode);
        DetectAreaActivity area = screen.launch(DetectAreaActivity.class, request.intent);
        MotionAreaView grid = area.findViewById(R.id.motion_areaView);
        // The top left cell starts clear.
        assertEquals(0, grid.getAreas()[0][0]);
        // a finger on the top left cell (the page starts in its drawing mode), then back
        long down = SystemClock.uptimeMillis();
        // Down and up at pixel 2,2 fall in the top left cell, so only byRegion[0][0] should
        // change.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        area.findViewById(R.id.title_left_image).performClick();
        // The finished page's result is handed back to the main activity under the captured
        // request, as on a return from the page.
        PlayScreen.returnResult(screen.activity, request, area);

        PlayScreen.tap(motion.getView().findViewById(R.id.title_right_image));
        // Saving sends the config; the wait needs both the progress dialog gone and the device
        // reporting the cell set.
        MainScreen.until(() -> answered() && region(nvr, 2)[0][0] == 1);
        assertEquals(1, region(nvr, 2)[0][0]);
        assertEquals(0, region(nvr, 2)[0][1]);
        // Channel index 1 must stay untouched, so the save wrote only the chosen channel.
        assertEquals(0, region(nvr, 1)[0][0]);
    }

    /** True once the device's answer has come: the progress dialog is gone. */
    private static boolean answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog at all also counts as answered, so a wait begun before any dialog shows ends
        // at once.
        return dialog == null || !dialog.isShowing();
    }

    /** The motion detection grid the device holds for a channel. */
    private static byte[][] region(DeviceInfo device, int channel) {
        CFG_MOTION_INFO read = new CFG_MOTION_INFO();
        // Each read logs in through DeviceLoginManager and uses the handle it returns.
        long handle = DeviceLoginManager.getInstance().login(device).handle;
        // A false return from the SDK read fails the test here instead of returning an unread
        // grid.
        assertTrue(INetSDK.GetNewDevConfig(handle, "MotionDetect", channel, read, null, 5000));
        return read.byRegion;
    }
}
