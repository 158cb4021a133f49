/*
 * Checks adding a device by its serial number through the add presenter while a cloud account is
 * signed in. setUp reopens the channel-id database, builds a fresh server for the test session and
 * signs in. Each test first waits until the login manager reports a nonzero port for the serial
 * device, then adds it. The add helper drives a new presenter and polls until the recording
 * callback has heard a success, a cloud error or a login error. One test expects a first add to be
 * bound and cached and a repeat add to fail with cloud error 701; the other expects a login error
 * for a wrong password.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.mm.android.direct.cctv.devicemanager.presenter.DeviceAddPresenter;
import com.mm.android.direct.cctv.devicemanager.view.DeviceAddCallback;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.ChannelIdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device added by its serial while signed in to the cloud: logged in, then bound once. */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceAddTest {
    private CloudServer server;

    /** Records what the detail page hears. */
    static class Page implements DeviceAddCallback {
        String added;
        /**
         * Boxed so that null means no error was reported; the add helper's wait ends as soon as
         * any of these three fields is set.
         */
        Integer cloudError, loginError;

        @Override public void onAddStarted() { }
        @Override public void onLoginFailed(int errorCode, int leftLogTimes) { loginError = errorCode; }
        @Override public void onCloudAddFailed(int errorCode, Object message) { cloudError = errorCode; }
        @Override public void onDeviceAdded(String serial) { added = serial; }
        @Override public void onSaveClicked() { }
    }

    @Before
    public void setUp() throws Exception {
        // Closes the database left open by an earlier test before init opens it again, so each
        // test starts from a newly initialized channel-id store.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        // Kept so tests can read what the server recorded about a device, such as its owner.
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        TestSession.signIn();
        DeviceLoginManager.getInstance();
    }

    private Page add(String sn, String password) throws Exception {
        Page page = new Page();
        DeviceAddPresenter presenter = new DeviceAddPresenter(page, RuntimeEnvironment.getApplication());
        presenter.addDevice(sn, "admin", password, "Porch", 1, 0);
        presenter.queryDevice(sn);
        // Whichever outcome arrives first ends the wait, so callers must check all three fields
        // rather than assume success.
        TestSession.until(() -> page.added != null || page.cloudError != null || page.loginError != null);
        return page;
    }

    @Test
    public void deviceIsBoundToTheAccountOnceAndCachedWithItsChannels() throws Exception {
        // The add can only log in once the port of the serial device is known, so the test polls
        // for it before adding.
        TestSession.until(() -> DeviceLoginManager.getInstance().queryDevicePort(serialDevice()) != 0);
        Page first = add("6A0000IPC0002", "ipc12345");
        assertEquals("6A0000IPC0002", first.added);
        // Binding sets the server-side owner of the serial to the signed-in account.
        assertEquals("ann@example.com", server.device("6A0000IPC0002").owner);
        assertNotNull(DeviceDao.getInstance(RuntimeEnvironment.getApplication(),
                AppSession.getAccountService().getUsername(3)).getDeviceBySN("6A0000IPC0002"));

        Page again = add("6A0000IPC0002", "ipc12345");
        // The same serial added a second time is refused by the cloud with 701 and does not reach
        // onDeviceAdded.
        assertEquals(Integer.valueOf(701), again.cloudError);
    }

    @Test
    public void wrongDevicePasswordIsALoginError() throws Exception {
        TestSession.until(() -> DeviceLoginManager.getInstance().queryDevicePort(serialDevice()) != 0);
        Page page = add("6A0000VTO0003", "wrong");
        // The expected code has the sign bit set and 100 in the low bits, which as an int is
        // -2147483548.
        assertEquals(Integer.valueOf(0x80000000 | 100), page.loginError);
    }

    /** The serial device whose port the P2P service answers once its servers are registered. */
    private static com.mm.data.DeviceInfo serialDevice() {
        com.mm.data.DeviceInfo d = new com.mm.data.DeviceInfo();
        // The serial is carried in the ip field with port 35000 and id -1; a new object is built
        // on each call and passed only to queryDevicePort.
        d.setDeviceId(-1);
        d.setIp("6A0000VTO0003");
        d.setPort("35000");
        d.setChannelNo(0);
        return d;
    }
}
