/*
 * Robolectric tests of the AccountService calls that need a code sent to the account, run against
 * the in-process CloudServer. Each call reports through a callback Message that
 * TestSession.awaitMessage waits for: what is 1 on success, and on failure obj holds a
 * CloudStatusException. A code is always requested first with sendValidCode. The test then reads
 * the code the server issued back from the server and sets it on the same
 * UserVerificationParameter before the guarded call.
 */
package com.mm.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.user.CancellationCheckInfo;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.exception.CloudStatusException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account calls that need a code sent to the account: register, reset, bind, cancel. */
@RunWith(RobolectricTestRunner.class)
public class AccountVerificationTest {
    private CloudServer server;
    private AccountService account;

    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        // reset() gives each test a fresh server, so accounts and issued codes do not leak between
        // tests.
        server = CloudServer.reset();
        account = AppSession.getAccountService();
        // Logging out keeps a session from an earlier test from affecting calls here.
        account.logout();
    }

    private static int code(Message msg) {
        // Only valid on a failure message; the cast fails if obj holds something else.
        return ((CloudStatusException) msg.obj).errorCode;
    }

    /**
     * Requests a code, fails the test unless the request succeeded, and returns the parameter so
     * the caller can add the code.
     */
    private UserVerificationParameter sent(String name, UserVerificationParameter.VerificationType type) throws Exception {
        UserVerificationParameter p = UserVerificationParameter.create(name, type);
        assertEquals(1, TestSession.awaitMessage(cb -> account.sendValidCode(p, cb)).what);
        return p;
    }

    @Test
    public void registerNeedsTheSentCodeThenSignsInWithTheEncodedPassword() throws Exception {
        // A null type is the register case.
        UserVerificationParameter p = sent("cy@example.com", null);
        // An immediate second request for the same address is refused as too frequent.
        assertEquals(CloudServer.CODE_TOO_OFTEN, code(TestSession.awaitMessage(cb -> account.sendValidCode(p, cb))));
        p.setPassword("plain");
        p.setEncodedPassword("enc-1");
        p.setValidCode("x");
        assertEquals(CloudServer.WRONG_CODE, code(TestSession.awaitMessage(cb -> account.register(p, "ID", cb))));
        p.setValidCode(server.lastValidCode("cy@example.com"));
        assertEquals(1, TestSession.awaitMessage(cb -> account.verifyValidCode(p, cb)).what);
        assertEquals(1, TestSession.awaitMessage(cb -> account.register(p, "ID", cb)).what);
        // Only the encoded password is stored, so logging in with the plain one fails.
        assertEquals(CloudServer.WRONG_PASSWORD, code(TestSession.awaitMessage(cb -> account.login("cy@example.com", "plain", cb))));
        assertEquals(1, TestSession.awaitMessage(cb -> account.login("cy@example.com", "enc-1", cb)).what);
        // The country code passed to register is kept in the signed-in user's info.
        assertEquals("ID", account.getUserInfo().getCountryCode());
        assertEquals("cy@example.com", account.getUserInfo().getAccount());
    }

    @Test
    public void bindAnEmailThenCancelTheAccount() throws Exception {
        server.addAccount("5551234", "hash-1");
        server.addDevice("5551234", "SN-A", "Hall", 1);
        TestSession.awaitMessage(cb -> account.login("5551234", "hash-1", cb));

        // The code for binding goes to the new address being bound, not to the signed-in account.
        UserVerificationParameter bind = sent("dee@example.com", UserVerificationParameter.VerificationType.BindAccount);
        bind.setValidCode(server.lastValidCode("dee@example.com"));
        assertEquals(1, TestSession.awaitMessage(cb -> account.bindAccount(bind, cb)).what);
        assertEquals("dee@example.com", server.account("5551234").email);

        CancellationCheckInfo check = (CancellationCheckInfo) TestSession.awaitMessage(cb -> account.checkCancellation(cb)).obj;
        // The pre-cancellation check sees the device added for the account at the start of the
        // test.
        assertTrue(check.hasBindDev());
        assertFalse(check.hasSharedDev());

        // The cancellation code goes to the account's own name.
        UserVerificationParameter cancel = sent("5551234", UserVerificationParameter.VerificationType.AccountCancellation);
        cancel.setValidCode(server.lastValidCode("5551234"));
        assertEquals(1, TestSession.awaitMessage(cb -> account.cancelAccount(cancel, cb)).what);
        assertNull(server.account("5551234"));
    }
}
