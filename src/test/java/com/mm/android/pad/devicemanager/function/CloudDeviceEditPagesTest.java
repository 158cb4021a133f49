/*
 * Drives a cloud device's edit page and the name and password pages it asks for, then checks what
 * was typed against the test cloud server, the local device table and the edit page. setUp creates
 * a server holding one device, signs in and syncs the device list, so DeviceDao has the row the
 * edit page is given. The pages never open each other directly. A click posts an ActionEvent on
 * the EventBus, onEvent keeps its bundle in opened, and the test shows the requested page with
 * that bundle through show. onEvent also counts modify events in changes, which the tests wait on
 * to know a save has finished.
 */
package com.mm.android.pad.devicemanager.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceEditFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceModifyPwdFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceNameFragment_pad;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A cloud device's name and password changed from its edit page are what the cloud keeps. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceEditPagesTest {
    private Context context;
    /**
     * Test cloud server made fresh in setUp; its device records are read directly to see what a
     * save stored.
     */
    private CloudServer server;
    private ActivityController<FragmentActivity> controller;
    /**
     * Bundle of the last page request the edit page posted. It stays null until a click posts one,
     * so reading it before any click throws.
     */
    private Bundle opened;
    /**
     * Counts modify_cloud_device_info_action events since setUp. JUnit makes a new instance per
     * test, so each test starts at zero and the password test can assert that no save happened.
     */
    private int changes;

    /**
     * EventBus calls this for every BaseEvent posted while the test is registered, on the posting
     * thread by default.
     */
    @Subscribe
    public void onEvent(BaseEvent event) {
        // Only an ActionEvent carries a bundle, so the type is checked before the cast. Any other
        // event with this action falls through to the modify check and is ignored.
        if (event instanceof ActionEvent && "device_manager_3page_action".equals(event.getAction())) {
            opened = ((ActionEvent) event).getBundle();
        } else if ("modify_cloud_device_info_action".equals(event.getAction())) {
            changes++;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        // addDevice answers the server's own record, so the password set here is the one the
        // server later checks the old password against.
        server.addDevice("ann@example.com", "SN-E", "Garage", 1).password = "old-1";
        TestSession.signIn();
        // The task runs asynchronously. await blocks until its callback, and the answer must be
        // 20000, so the test stops here before DeviceDao is ever read without the synced row.
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
        // Registered before any page exists, so no request posted while a page is shown is missed.
        EventBus.getDefault().register(this);
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it at once.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Unregistered so that posts from a later test never reach this finished instance.
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    /**
     * Each page is added on top of android.R.id.content and kept on the back stack, so the edit
     * page stays alive under the name or password page and its views can still be read.
     */
    private <F extends Fragment> F show(F page, Bundle args) {
        page.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                .addToBackStack(null).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Drains the main looper, so the page's view exists and any work it posted has run before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * performClick runs the listener synchronously; idling afterwards runs what the listener
     * posted, such as an event or a toast.
     */
    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CloudDeviceEditFragment_pad editPage() {
        Bundle args = new Bundle();
        // The page gets the row the sync stored, not the server record, under the key device.
        args.putSerializable("device", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-E"));
        return show(new CloudDeviceEditFragment_pad(), args);
    }

    @Test
    public void renamedDeviceIsKeptByTheCloudAndShownOnTheEditPage() throws Exception {
        CloudDeviceEditFragment_pad edit = editPage();
        TextView name = (TextView) edit.getView().findViewById(R.id.cloud_device_edit_name);
        assertEquals("Garage", name.getText().toString());
        // The name row posts a page request instead of switching pages, and onEvent records it in
        // opened.
        click(edit, R.id.cloud_device_edit_name_layout);
        assertEquals("device_manager_cloud_device_name_fragment_flag", opened.getString("device_manager_3page_flag_key"));

        // The request bundle is reused as the name page's arguments, which is how the page starts
        // out showing Garage.
        CloudDeviceNameFragment_pad namePage = show(new CloudDeviceNameFragment_pad(), opened);
        EditText input = (EditText) namePage.getView().findViewById(R.id.cloud_device_name_edit);
        assertEquals("Garage", input.getText().toString());
        // A name of spaces only is refused: after the save tap the server still holds Garage.
        input.setText("  ");
        click(namePage, R.id.title_right_image);
        assertEquals("Garage", server.device("SN-E").name);

        // "Side gate " with its trailing space is saved trimmed, as "Side gate", on the server, in
        // the local table and on the edit page.
        input.setText("Side gate ");
        click(namePage, R.id.title_right_image);
        // The save answers asynchronously; until polls until the modify event arrives, after which
        // all three stores are read.
        TestSession.until(() -> changes > 0);
        assertEquals("Side gate", server.device("SN-E").name);
        assertEquals("Side gate", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-E").getDeviceName());
        // The same TextView read before the rename, so the edit page updated its own view rather
        // than being rebuilt.
        assertEquals("Side gate", name.getText().toString());
    }

    @Test
    public void passwordChangesOnlyWithTheOldOneAndTwoEqualNewOnes() throws Exception {
        CloudDeviceEditFragment_pad edit = editPage();
        click(edit, R.id.cloud_device_edit_pwd_layout);
        assertEquals("device_manager_cloud_device_modify_pwd_fragment_flag", opened.getString("device_manager_3page_flag_key"));
        // The request bundle becomes the password page's arguments, carrying the device it
        // changes.
        CloudDeviceModifyPwdFragment_pad pwdPage = show(new CloudDeviceModifyPwdFragment_pad(), opened);
        EditText old = (EditText) pwdPage.getView().findViewById(R.id.cloud_device_pwd_old);
        EditText fresh = (EditText) pwdPage.getView().findViewById(R.id.cloud_device_pwd_new);
        EditText confirm = (EditText) pwdPage.getView().findViewById(R.id.cloud_device_pwd_confirm);

        // new-2 and confirm new-3 differ, so the page toasts the differ message without asking the
        // server, which keeps old-1. This check is made before the old password is.
        old.setText("old-1");
        fresh.setText("new-2");
        confirm.setText("new-3");
        click(pwdPage, R.id.title_right_image);
        assertEquals(context.getString(R.string.cloud_device_pwd_differ), ShadowToast.getTextOfLatestToast());
        assertEquals("old-1", server.device("SN-E").password);

        // Confirm now matches, but the old password is wrong. The refusal comes back
        // asynchronously, so the test waits for its toast. No modify event is posted, so changes
        // stays 0.
        old.setText("wrong");
        confirm.setText("new-2");
        click(pwdPage, R.id.title_right_image);
        String wrong = context.getString(R.string.cloud_device_pwd_old_wrong);
        TestSession.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals("old-1", server.device("SN-E").password);
        assertEquals(0, changes);

        // Only with old-1 and two equal new values does the change go through, reaching both the
        // server and the local table.
        old.setText("old-1");
        click(pwdPage, R.id.title_right_image);
        TestSession.until(() -> changes > 0);
        assertEquals("new-2", server.device("SN-E").password);
        assertEquals("new-2", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-E").getPassWord());
    }
}
