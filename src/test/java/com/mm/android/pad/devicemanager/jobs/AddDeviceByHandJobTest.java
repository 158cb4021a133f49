/*
 * Runs the add-device flow from the device manager's add button through the wizard to a saved,
 * logged-in recorder, then back to the main screen's preview. openRecorderForm starts MainScreen,
 * taps the add button, builds the AddDeviceActivity_pad the tap started from its intent, and steps
 * through the type choices to the recorder form. The tests type into the form, tap preview and
 * wait for the wizard to finish. The checks then read the saved device, its login info from
 * LoginSAASModule and its channel names. The first test also resumes the main screen to find a
 * PreviewFragment given the device's channel ids.
 */
package com.mm.android.pad.devicemanager.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cloud.buss.commonmodule.LoginSAASModule;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.DeviceCCTVDetailFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.playpad.preview.camera.PreviewFragment;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device manager's add button starts the add-device screens; a recorder added there by
 * address is saved, logged in on the simulated device, its channels named, then previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceByHandJobTest {
    /**
     * Set by openRecorderForm, which every test calls first; tearDown finishes it.
     */
    private MainScreen screen;
    /**
     * Set back to null when a test destroys the wizard itself, so tearDown never destroys it
     * twice.
     */
    private ActivityController<AddDeviceActivity_pad> adding;

    @After
    public void tearDown() {
        if (adding != null) {
            adding.pause().stop().destroy();
        }
        screen.finish();
    }

    @Test
    public void recorderAddedByAddressIsSavedLoggedInNamedAndPreviewed() throws Exception {
        Fragment form = openRecorderForm(R.id.add_device_type_ip);
        AddDeviceActivity_pad wizard = adding.get();
        type(form, R.id.device_edit_name, "Hall");
        type(form, R.id.device_edit_address, "192.0.2.10");
        type(form, R.id.device_edit_port, "37777");
        type(form, R.id.device_edit_user_name, "admin");
        type(form, R.id.device_edit_password, "admin123");
        // The preview button saves the device and logs in; the wizard finishes once that is done,
        // so isFinishing marks the end of the work.
        MainScreen.tap(form, R.id.preview_btn);
        MainScreen.until(() -> wizard.isFinishing());

        DeviceInfo saved = DeviceManager.getInstance().getDeviceByIp("192.0.2.10");
        assertEquals("Hall", saved.getDeviceName());
        // Login info is kept as JSON under the device id in string form. ChanNum 4 agrees with the
        // four channel names read next.
        JSONObject login = new JSONObject(LoginSAASModule.instance().getLoginInfo(String.valueOf(saved.getDeviceId())));
        assertEquals(4, login.getInt("ChanNum"));
        assertTrue(login.getString("LoginHandler").length() > 0);
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                ChannelManager.getInstance().getChannelNames(saved.getDeviceId()));

        // The wizard is destroyed before the main screen resumes, in the order a real return from
        // it would take.
        adding.pause().stop().destroy();
        adding = null;
        // The main screen was paused and stopped when the wizard opened. Resuming it now lets it
        // act on the new device and put a PreviewFragment in the left pane.
        screen.controller.start().resume();
        MainScreen.idle();
        assertTrue(screen.left() instanceof PreviewFragment);
        ArrayList<Integer> ids = new ArrayList<>();
        for (ChannelInfo channel : ChannelManager.getInstance().getChannels(saved.getDeviceId())) {
            ids.add(channel.getId());
        }
        // The preview gets the channel ids in the same order ChannelManager lists them.
        assertEquals(ids, screen.left().getArguments().getIntegerArrayList("gIds"));
    }

    /** A recorder added by Quick DDNS, whose port row is hidden, is saved at port 37777 and logged in. */
    @Test
    public void recorderAddedByQuickDdnsWithoutPortIsSavedAtDefaultPortAndLoggedIn() throws Exception {
        // Quick DDNS hides the port row, so no port is typed, and the saved device still has
        // 37777.
        Fragment form = openRecorderForm(R.id.add_device_type_quick_ddns);
        AddDeviceActivity_pad wizard = adding.get();
        type(form, R.id.device_edit_name, "Hall");
        type(form, R.id.device_edit_address, "192.0.2.10");
        type(form, R.id.device_edit_user_name, "admin");
        type(form, R.id.device_edit_password, "admin123");
        MainScreen.tap(form, R.id.preview_btn);
        MainScreen.until(() -> wizard.isFinishing());

        DeviceInfo saved = DeviceManager.getInstance().getDeviceByIp("192.0.2.10");
        assertNotNull(saved);
        assertEquals("37777", saved.getPort());
        JSONObject login = new JSONObject(LoginSAASModule.instance().getLoginInfo(String.valueOf(saved.getDeviceId())));
        assertTrue(login.getString("LoginHandler").length() > 0);
        assertEquals(Arrays.asList("Channel 01", "Channel 02", "Channel 03", "Channel 04"),
                ChannelManager.getInstance().getChannelNames(saved.getDeviceId()));
    }

    /** From the device manager's add button, the wizard's recorder form of the add type tapped. */
    private Fragment openRecorderForm(int addType) throws Exception {
        // Every test starts from a newly reset and started main screen.
        MainScreen.freshStandIns();
        screen = MainScreen.start();
        DeviceManagerFragment_pad page = screen.openDeviceManager();
        MainScreen.tap(page, R.id.title_left_image);
        // The add button only starts an activity. Robolectric records the intent instead of
        // launching it, so the test builds the wizard from that intent itself.
        Intent started = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(AddDeviceActivity_pad.class.getName(), started.getComponent().getClassName());

        // The main screen is paused and stopped as a real launch would do, so resuming it later
        // runs its return path.
        screen.controller.pause().stop();
        adding = Robolectric.buildActivity(AddDeviceActivity_pad.class, started).setup();
        MainScreen.idle();
        // Each tap replaces the fragment in add_device_framelayout, so the current step is looked
        // up again before each tap: first the CCTV type, then the add type.
        MainScreen.tap(step(adding.get()), R.id.device_manager_add_device_type_cctv);
        MainScreen.tap(step(adding.get()), addType);
        // The recorder form appears in the wizard's right pane, not in the step frame.
        Fragment form = adding.get().getSupportFragmentManager().findFragmentById(R.id.right_content);
        assertTrue(form instanceof DeviceCCTVDetailFragment_pad);
        return form;
    }

    private static Fragment step(AddDeviceActivity_pad wizard) {
        // The step currently in the frame, which changes after each type tap.
        return wizard.getSupportFragmentManager().findFragmentById(R.id.add_device_framelayout);
    }

    /**
     * Sets the field's text directly, with no focus change or key events.
     */
    private static void type(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }
}
