/*
 * Robolectric tests of AccountService sign-in against a fresh CloudServer, each starting logged
 * out. A successful login keeps the token, user name and secure code for later calls such as
 * setLocation. A wrong password, an unknown account or a call without a token fails with a
 * CloudStatusException code. A second login of the same account directly on the server makes this
 * session's next call fail with LOGIN_BY_OTHER. A LoginByOtherEvent is then seen on the default
 * EventBus.
 */
package com.mm.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cloud.server.CloudServer;
import com.mm.android.direct.cloud.services.MultiLoginListenerService;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.LoginByOtherEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    private CloudServer server;
    private AccountService account;

    @Before
    public void setUp() {
        server = TestSession.newServer(RuntimeEnvironment.getApplication());
        account = AppSession.getAccountService();
        account.logout();
    }

    private static int code(Message msg) {
        // Only valid on a failure message, whose obj holds the CloudStatusException.
        return ((CloudStatusException) msg.obj).errorCode;
    }

    @Test
    public void loginKeepsTokenAndUserForLaterCalls() throws Exception {
        Message msg = TestSession.awaitMessage(cb -> account.login("ann@example.com", "hash-1", cb));
        assertEquals(1, msg.what);
        assertTrue(account.isLogin());
        assertEquals("ann@example.com", account.getUsername(3));
        // The key the service keeps is the secure code the server stored for the account.
        assertEquals(server.account("ann@example.com").secureCode, account.getKey());

        assertEquals(1, TestSession.awaitMessage(cb -> account.setLocation(1.5, 2.5, cb)).what);
        // setLocation sends its second argument as the longitude, here 2.5.
        assertEquals(2.5, server.account("ann@example.com").longitude, 0);
    }

    @Test
    public void wrongPasswordOrUnknownAccountIsRefused() throws Exception {
        Message wrong = TestSession.awaitMessage(cb -> account.login("ann@example.com", "hash-2", cb));
        assertEquals(0, wrong.what);
        assertEquals(CloudServer.WRONG_PASSWORD, code(wrong));
        assertEquals(CloudServer.NO_ACCOUNT, code(TestSession.awaitMessage(cb -> account.login("bob@example.com", "hash-1", cb))));
        assertEquals("", account.getToken());
        // With no successful login there is no valid token, so later calls fail with
        // TOKEN_INVALID.
        assertEquals(CloudServer.TOKEN_INVALID, code(TestSession.awaitMessage(cb -> account.setLocation(1, 2, cb))));
    }

    public static class Events {
        final List<BaseEvent> got = new ArrayList<>();

        @Subscribe
        public void on(BaseEvent e) {
            got.add(e);
        }
    }

    @Test
    public void loginElsewhereEndsThisSessionAndIsAnnounced() throws Exception {
        // MultiLoginListenerService is started before the login, so it is running when the second
        // login occurs.
        Robolectric.setupService(MultiLoginListenerService.class);
        Events events = new Events();
        EventBus.getDefault().register(events);
        TestSession.awaitMessage(cb -> account.login("ann@example.com", "hash-1", cb));
        // Logs the same account in directly on the server, standing for a second client.
        server.handle(null, "login", new JSONObject().put("account", "ann@example.com").put("password", "hash-1"));

        assertEquals(CloudServer.LOGIN_BY_OTHER, code(TestSession.awaitMessage(cb -> account.setLocation(1, 2, cb))));
        // Unregistered before asserting, so the collector does not stay on the shared default bus
        // after this test.
        EventBus.getDefault().unregister(events);
        assertTrue(events.got.get(0) instanceof LoginByOtherEvent);
    }

}
