/*
 * Robolectric tests of the cloud session that CCTVMainActivity picks up when it starts, and of
 * what happens when that session is lost. Each test first resets the simulated CloudServer and
 * signs in a fresh account through MainScreen. It then starts the activity and polls with
 * TestSession.until, because the sync, push-id report, logout and dialog all arrive asynchronously
 * after setup. The static list of started activities in MainScreen and the optional listener
 * service are the shared state that close() tears down after every test.
 */
package com.mm.android.pad.p_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.server.CloudServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.direct.cloud.helper.CloudPushStatus;
import com.mm.android.direct.cloud.services.MultiLoginListenerService;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.android.usermodule.UserLoginContainActivity_pad;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The cloud session that the main activity takes up at start, and its loss. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CloudSessionTest {
    /**
     * JUnit makes a new instance for each test, so this is null unless the second test built the
     * service; close() destroys it only then.
     */
    private ServiceController<MultiLoginListenerService> service;

    @After
    public void close() {
        // Ends the started activities before the service goes, so no activity from this test is
        // still running when the next one begins.
        MainScreen.closeAll();
        if (service != null) {
            service.destroy();
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * With a stored token the start syncs the account's cloud devices into the cache and sends
     * the push id; in the US region the next start clears the cloud channels, cache and login.
     */
    @Test
    public void storedTokenStartsTheCloudSessionAndUsRegionClearsIt() throws Exception {
        // A fresh server per test means the push-id report count checked below as exactly 1 counts
        // only this test's start.
        CloudServer server = CloudServer.reset();
        String user = MainScreen.signInNewAccount(server);
        // The last argument is the channel count; it is checked below as the two channels synced
        // into ChannelDao for this serial.
        server.addDevice(user, "SN-HALL", "Hall", 2);
        DeviceDao devices = DeviceDao.getInstance(app(), user);

        MainScreen.start();
        // Both conditions are polled together, since the device sync and the push-id report finish
        // independently.
        TestSession.until(() -> devices.getDeviceBySN("SN-HALL") != null && CloudPushStatus.isPushIdSent());
        assertEquals("Hall", devices.getDeviceBySN("SN-HALL").getDeviceName());
        assertEquals(2, ChannelDao.getInstance(app(), user).getChannelListBySN("SN-HALL").size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.account(user).pushId);
        assertEquals(1, server.getPushIdReports());

        FavoriteGroup group = new FavoriteGroup();
        group.setName("Front");
        group.getChannelMap().put(5, "");
        // Cloud channels go into the map as 1000000 plus their channel id, while key 5 is a plain
        // entry; for a channel id of 3, the key is 1000003.
        group.getChannelMap().put(1000000 + ChannelDao.getInstance(app(), user).getChannelListBySN("SN-HALL").get(0).getId(), "");
        FavoriteManager.getInstance().saveGroup(group);
        // The region is saved with no activity running, so the next start reads US from its
        // beginning.
        MainScreen.closeAll();
        RegionHelper.saveCountry(app(), "US");

        MainScreen.start();
        TestSession.until(() -> !AppSession.getAccountService().isLogin() && devices.getDeviceList().isEmpty());
        assertFalse(AppSession.getAccountService().isLogin());
        assertTrue(devices.getDeviceList().isEmpty());
        // After the clear, only the plain key 5 remains; the cloud channel key, such as 1000003,
        // is gone from the group.
        assertEquals(Collections.singleton(5),
                FavoriteManager.getInstance().getFavoriteGroups(app(), user).get(0).getChannelMap().keySet());
    }

    /**
     * A login of the same account elsewhere shows a notice and a dialog whose button opens the
     * login page; a token the server no longer knows opens the login page at once.
     */
    @Test
    public void lostSessionLeadsToTheLoginPage() throws Exception {
        CloudServer server = CloudServer.reset();
        String user = MainScreen.signInNewAccount(server);
        // the system creates the service that the main activity binds
        service = Robolectric.buildService(MultiLoginListenerService.class).create();
        // A login of the same account and password with no token stands for a sign-in elsewhere,
        // so the token this install holds stops being current.
        server.handle(null, "login", new JSONObject().put("account", user).put("password", "hash-1"));

        CCTVMainActivity activity = MainScreen.start();
        // The dialog appears only after the start has found the lost session, so the test waits
        // for it instead of checking at once.
        TestSession.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app().getString(R.string.user_login_token_invalid), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.login_by_other),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // getNextStartedActivity consumes the intent, so only the login page started by the button
        // is read here.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginContainActivity_pad.class.getName(), login.getComponent().getClassName());
        assertFalse(AppSession.getAccountService().isLogin());
        MainScreen.closeAll();

        // Signs in again to get a new current token, which the logout below then makes unknown to
        // the server.
        MainScreen.signIn(user);
        server.handle(AppSession.getAccountService().getToken(), "logout", null);
        // Clears the toasts from the first part so the toast checked below can only come from this
        // second start.
        ShadowToast.reset();
        CCTVMainActivity again = MainScreen.start();
        // peek leaves the intent queued for the get at the next assertion.
        TestSession.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(app().getString(R.string.user_login_token_invalid), ShadowToast.getTextOfLatestToast());
        login = shadowOf(again).getNextStartedActivity();
        assertEquals(UserLoginContainActivity_pad.class.getName(), login.getComponent().getClassName());
        // The default false makes a missing extra fail, so this checks the start asked for the
        // login form directly.
        assertTrue(login.getBooleanExtra("directGoLogin", false));
    }
}
