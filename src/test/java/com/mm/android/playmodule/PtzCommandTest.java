/*
 * Checks two steps of PTZ control. First, the rudder maps a touch offset to one of eight direction
 * commands, or to unknow near the centre. Second, the presenter test stores a device with four
 * channels, plays the third channel through a proxy view, then makes direction, aperture, preset
 * and raw value calls. It reads the rows that the simulated device logged, where the stored PTZ
 * step appears as a parameter.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.company.NetSDK.SimDevice;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.playmodule.contract.PlaybackControlContract;
import com.mm.android.playmodule.model.Ptz;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.rudder.Rudder;
import com.mm.android.service.TestSession;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The PTZ moves of the live view reach the device as the device SDK's PTZ command codes. */
@RunWith(RobolectricTestRunner.class)
public class PtzCommandTest {

    @Test
    public void rudderDirectionsAreTheEightCommands() {
        // directionIndex takes an x, y offset and a radius; y grows downward, so (0, -60) is up
        // and (-40, 40) is left down, while a small offset like (5, 5) gives unknow.
        assertEquals(Ptz.Command.right, Rudder.commandOf(Rudder.directionIndex(50, 0, 100)));
        assertEquals(Ptz.Command.right_up, Rudder.commandOf(Rudder.directionIndex(40, -40, 100)));
        assertEquals(Ptz.Command.up, Rudder.commandOf(Rudder.directionIndex(0, -60, 100)));
        assertEquals(Ptz.Command.left_down, Rudder.commandOf(Rudder.directionIndex(-40, 40, 100)));
        assertEquals(Ptz.Command.unknow, Rudder.commandOf(Rudder.directionIndex(5, 5, 100)));
    }

    @Test
    public void presenterSendsPtzCodesToTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSession.init(app);
        ChannelIdManager.init(app);
        DeviceInfo nvr = new DeviceInfo();
        nvr.setDeviceName("NVR");
        nvr.setIp("192.0.2.10");
        nvr.setPort("37777");
        nvr.setUsername("admin");
        nvr.setPassword("admin123");
        nvr.setChannelNo(3);
        DeviceManager.getInstance().addDevice(nvr);
        int deviceId = DeviceManager.getInstance().getDeviceByIp("192.0.2.10").getDeviceId();
        ChannelManager.getInstance().addChannel(deviceId, 4, "Channel");
        int third = ChannelManager.getInstance().getChannel(deviceId, 2).getId();

        // A dynamic proxy serves as the view: getContext returns the application, boolean methods
        // return false and other methods return null.
        PlaybackControlContract.View2 view = (PlaybackControlContract.View2) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{PlaybackControlContract.View2.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? app
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Step 7 should appear as the fourth value in the movement and aperture rows below.
        LocalConfigManager.getInstance(app).setPtzStep(7);
        PreviewPresenter presenter = new PreviewPresenter(view);
        presenter.openWindow(4, 4, new FrameLayout(app));
        presenter.onChannelsChanged(Collections.singletonList(third));
        // Playback starts asynchronously, so the test polls up to 500 rounds of 20 ms, idling the
        // main looper each round.
        for (int i = 0; i < 500 && !presenter.isPlaying(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(presenter.isPlaying());

        List<int[]> log = SimDevice.byAddress("192.0.2.10", 37777).ptzLog;
        // Cleared so that only rows from the calls below are counted.
        log.clear();
        // Each direction call logs a start row and then a stop row (last field 0, then 1); unknow
        // logs nothing, so these seven calls give eight rows.
        presenter.controlDirection(Ptz.Command.up, 0, false);
        presenter.controlDirection(Ptz.Command.left_up, 0, false);
        presenter.controlDirection(Ptz.Command.unknow, 1, false);
        // The second argument selects the stop flag: false logs 0 and true logs 1.
        presenter.controlPtz(Ptz.Command.aperture_add, false, true);
        presenter.controlPtz(Ptz.Command.aperture_add, true, true);
        // The preset number 5 takes the step's place, and setValue sends 429 as the command code
        // with 7 as that value.
        presenter.sendPtzCommand(Ptz.GOTO_PRESET, (byte) 0, (byte) 5);
        presenter.setValue(429, 7);
        for (int i = 0; i < 500 && log.size() < 8; i++) {
            Thread.sleep(20);
        }
        // {channel, command, param1, param2, param3, stop}: channel 2 of the device
        assertEquals(8, log.size());
        assertArrayEquals(new int[]{2, 0, 0, 7, 0, 0}, log.get(0));
        assertArrayEquals(new int[]{2, 0, 0, 7, 0, 1}, log.get(1));
        assertArrayEquals(new int[]{2, 0x20, 0, 7, 0, 0}, log.get(2));
        assertArrayEquals(new int[]{2, 0x20, 0, 7, 0, 1}, log.get(3));
        assertArrayEquals(new int[]{2, 8, 0, 7, 0, 0}, log.get(4));
        assertArrayEquals(new int[]{2, 8, 0, 7, 0, 1}, log.get(5));
        assertArrayEquals(new int[]{2, 10, 0, 5, 0, 0}, log.get(6));
        assertArrayEquals(new int[]{2, 429, 0, 7, 0, 0}, log.get(7));
        presenter.release();
    }
}
