/*
 * Runs one door-station session end to end under Robolectric. A one-channel door device is saved
 * and its simulated device is looked up. The menu's door page picks it through the device list,
 * then talk, lock and a pushed call are driven by taps. The SimDevice fields talking and lockOpens
 * show what reached the device, and doorEvents shows what the app stored, so each step polls one
 * of them before it asserts. The call part needs the push to arrive first and the notification
 * intent to be delivered to the running main activity afterwards.
 */
package com.mm.android.pad.jobs.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.company.NetSDK.SimDevice;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.direct.door.eventmassage.DoorEvent;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicelist.DeviceListActivity_pad;
import com.mm.android.playpad.preview.door.DoorPreviewFragment;
import com.mm.data.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * The menu's door page shows a door station picked in the device list, talks to it and
 * opens its lock (kept among its events); a call of the door, whose push's notification opens the
 * main activity on it, is answered and hung up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DoorStationJobTest {
    /**
     * Shared with tearDown, which destroys the main activity and the picker launched through it.
     */
    private PlayScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    /**
     * Reads the stored door events anew on each call, so polling through it sees events added
     * after a page acts.
     */
    private static List<DoorEvent> doorEvents() {
        return DoorEventManager.getInstance().getDoorEvents(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPickedDoorPlaysTalksOpensItsLockAndItsCallIsAnsweredAndHungUp() throws Exception {
        MainScreen.freshStandIns();
        // Strategy 1 saves a door station; its device id is used later to build the push and to
        // match the stored call.
        DeviceInfo gate = PlayScreen.saveDevice("Gate", "192.0.2.12", "vto12345", 1, 1);
        // The handle to the simulated device at that address and port lets the test see what the
        // app asked it to do.
        SimDevice door = SimDevice.byAddress("192.0.2.12", 37777);
        screen = PlayScreen.start();

        screen.tapMenuRow(R.string.menu_title_door);
        DoorPreviewFragment<?> page = (DoorPreviewFragment<?>) screen.left();
        // the title's device list button
        ViewGroup title = page.getView().findViewById(R.id.title);
        // Index 2 depends on the order of the title's children; a different layout order would tap
        // another view.
        PlayScreen.tap(title.getChildAt(2));
        ShadowActivity.IntentForResult request = PlayScreen.take(screen.activity, DeviceListActivity_pad.class);
        DeviceListActivity_pad picker = screen.launch(DeviceListActivity_pad.class, request.intent);
        ListView doors = picker.findViewById(R.id.device_list_listview);
        // Row 0 is tapped before row 1, each after the list's tap guard, and returnResult then
        // requires the picker to be finishing.
        PlayScreen.tapRow(doors, 0);
        PlayScreen.tapRow(doors, 1);
        PlayScreen.returnResult(screen.activity, request, picker);

        LCOpenSDK_PlayWindow renderer = PlayScreen.find(page.getView(), PlayWindow.class).getCellPlayWindow(0).getLCPlayWindow();
        // Waits for the live stream before the assertion, so a slow start does not fail it.
        MainScreen.until(renderer::isPlaying);
        assertTrue(renderer.isPlaying());

        PlayScreen.tap(page.getView().findViewById(R.id.talk_btn));
        // talking becomes true only when the talk request reaches the simulated device, not when
        // the button changes.
        MainScreen.until(() -> door.talking);
        assertTrue(door.talking);

        PlayScreen.tap(page.getView().findViewById(R.id.lock_btn));
        // lastDialog returns the last DialogFragment in the page's fragment manager, here the lock
        // chooser just opened.
        DialogFragment locks = PlayScreen.lastDialog(page);
        locks.getView().findViewById(R.id.lock1).performClick();
        MainScreen.idle();
        // Choosing lock1 raises a confirmation, and only its positive button sends the open
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        MainScreen.until(() -> !door.lockOpens.isEmpty());
        // The first lock reaches the device as index 0, and exactly one open is recorded.
        assertEquals(Collections.singletonList(0), door.lockOpens);
        MainScreen.until(() -> doorEvents().size() == 1);
        // The stored event's type is the localised success text, so this compares it with the
        // app's string resource.
        assertEquals(screen.activity.getString(R.string.door_open_success), doorEvents().get(0).type);
        PlayScreen.tap(page.getView().findViewById(R.id.talk_btn));
        // Talk is stopped first so the answered call later has to start a new talk session.
        MainScreen.until(() -> !door.talking);

        // the door calls: the notification of its push opens the main activity on the door page in
        // call mode, and the call is kept among the door's events
        MainScreen.push("Gate::" + gate.getDeviceId() + "::0::CallNoAnswered::2024-05-01 10:00:00::push1::0::0::0::3");
        // Checked before the notification intent is delivered, so storing the call does not depend
        // on the page opening.
        assertTrue(doorEvents().stream().anyMatch(e -> "call".equals(e.type) && e.deviceId == gate.getDeviceId()));
        // newIntent hands the notification's intent to the activity that is already running, as a
        // tap on the notification would.
        screen.controller.newIntent(MainScreen.notificationIntent());
        MainScreen.idleFor(300);
        // The left pane is read again because the call may open a new door page rather than reuse
        // page.
        DoorPreviewFragment<?> calling = (DoorPreviewFragment<?>) screen.left();
        View answer = calling.getView().findViewById(R.id.call_answer_btn);
        // The answer button shows only in call mode, so waiting for it confirms the page entered
        // that mode.
        MainScreen.until(() -> answer.isShown());
        assertTrue(answer.isShown());
        PlayScreen.tap(answer);
        MainScreen.until(() -> door.talking);
        assertTrue(door.talking);
        PlayScreen.tap(calling.getView().findViewById(R.id.call_hungup_btn));
        MainScreen.until(() -> !door.talking);
        assertFalse(door.talking);
        // Hanging up must both stop the talk on the device and hide the answer button again.
        assertFalse(answer.isShown());
    }
}
