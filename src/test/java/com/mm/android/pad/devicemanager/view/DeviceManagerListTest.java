/*
 * Hosts DeviceManagerFragment_pad alone in a plain FragmentActivity and watches the EventBus
 * ActionEvents it posts to switch the right-hand page. Two local devices are added. A list tap
 * must post the function page with the device's id. Edit mode with a confirmed delete must remove
 * the device from both DeviceManager and the list, and post the empty page again. The test
 * registers itself on the default bus in setUp and unregisters in tearDown, so only events from
 * its own run land in pages.
 */
package com.mm.android.pad.devicemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device manager list: selecting a device opens its function page, edit mode deletes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerListTest {
    /**
     * Bundles of the page events in arrival order; the last one is the page the fragment asked for
     * most recently.
     */
    private final List<Bundle> pages = new ArrayList<Bundle>();

    @Subscribe
    public void onPage(ActionEvent event) {
        // Only page-switch events count; other ActionEvents on the bus are ignored.
        if ("device_manager_3page_action".equals(event.getAction())) {
            pages.add(event.getBundle());
        }
    }

    @Before
    public void setUp() {
        // Closes a database left open by an earlier test before init opens a fresh one.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
        // Registered after the stores are ready and before the fragment is added, so the
        // fragment's first page event is caught.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep delivering events to a finished test's
        // instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds a device on port 37777 with three channels and returns the value allocateId hands out
     * next, which the test then uses to look the device up.
     */
    private static int add(String name, String ip, int strategy) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setChannelNo(3);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        return ChannelIdManager.getInstance().allocateId("devices");
    }

    private static void click(ListView list, int position) {
        // getView with a null convert view builds a fresh row, which is passed to performItemClick
        // with the position used as both position and id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void selectingADeviceOpensItsFunctionPageAndEditModeDeletesTheChecked() throws Exception {
        int hall = add("Hall", "192.0.2.10", 0);
        int gate = add("Gate", "192.0.2.12", 1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceManagerFragment_pad page = new DeviceManagerFragment_pad();
        // commitNow attaches the page at once, so its view exists and its first page event has
        // been posted before the next line runs.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // With nothing picked, the fragment asks for the empty page.
        assertEquals("device_manager_3page_empty_flag", pages.get(pages.size() - 1).getString("device_manager_3page_flag_key"));

        ListView local = (ListView) page.getView().findViewById(R.id.device_manager_local_list);
        assertEquals(2, local.getAdapter().getCount());
        // Row 1 is Gate, the second device added.
        click(local, 1);
        Bundle opened = pages.get(pages.size() - 1);
        assertEquals("device_manager_function_fragment_flag", opened.getString("device_manager_3page_flag_key"));
        assertEquals(gate, opened.getInt("id"));

        // Switches the list to edit mode, where the tap below checks Hall instead of opening it.
        page.getView().findViewById(R.id.title_right_image).performClick();
        click(local, 0);
        page.getView().findViewById(R.id.device_manager_delete).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_positive).performClick();
        // The delete finishes asynchronously, so the test waits until both the store and the list
        // have dropped Hall.
        TestSession.until(() -> DeviceManager.getInstance().getDeviceById(hall) == null && local.getAdapter().getCount() == 1);

        assertNull(DeviceManager.getInstance().getDeviceById(hall));
        assertEquals("Gate", DeviceManager.getInstance().getDeviceById(gate).getDeviceName());
        assertEquals(1, local.getAdapter().getCount());
        // After the delete, the right pane is back on the empty page.
        assertEquals("device_manager_3page_empty_flag", pages.get(pages.size() - 1).getString("device_manager_3page_flag_key"));
    }
}
