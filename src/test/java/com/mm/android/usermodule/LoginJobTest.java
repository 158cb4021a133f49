/*
 * Drives the login window as a user would. A wrong password shows the server's refusal reason and
 * keeps the window open; the right password closes it with RESULT_OK and a logged-in session. Back
 * on the first step closes the window.
 */
package com.mm.android.usermodule;

import static com.mm.android.usermodule.UserFlow.loginPage;
import static com.mm.android.usermodule.UserFlow.settle;
import static com.mm.android.usermodule.UserFlow.shown;
import static com.mm.android.usermodule.UserFlow.tap;
import static com.mm.android.usermodule.UserFlow.text;
import static com.mm.android.usermodule.UserFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login window of the route; a wrong password is refused with its reason, the right one logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        com.cloud.server.CloudServer.reset().addAccount("ann@example.com", StringUtils.encodePassword("Secret-123"));
        // Logging out first makes each test start from a logged-out session.
        AppSession.getAccountService().logout();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheAccountLogsIn() {
        UserLoginContainActivity_pad window = UserFlow.openLogin(true);
        Fragment login = loginPage(window);
        // openLogin(true) opens straight onto the login page.
        assertTrue(login instanceof UserLoginStep2LoginFragment_Pad);

        type(login, R.id.account_username, "ann@example.com");
        type(login, R.id.account_password, "Secret-124");
        tap(login, R.id.user_login_login_btn);
        // Waits for the error tip, which shows only once the server has refused the login.
        settle(() -> shown(login, R.id.error_tip));
        assertEquals("Wrong user name or password", text(login, R.id.error_tip));
        assertFalse(AppSession.getAccountService().isLogin());
        // A refused login keeps the window open for another attempt.
        assertFalse(window.isFinishing());

        type(login, R.id.account_password, "Secret-123");
        tap(login, R.id.user_login_login_btn);
        settle(window::isFinishing);
        assertTrue(window.isFinishing());
        // The window reports RESULT_OK to its caller as it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        assertTrue(AppSession.getAccountService().isLogin());
        assertEquals("ann@example.com", AppSession.getAccountService().getUsername(3));
    }

    @Test
    public void backOnTheFirstStepClosesTheWindow() {
        // openLogin(false) opens on the first step instead of the login page.
        UserLoginContainActivity_pad window = UserFlow.openLogin(false);
        assertTrue(loginPage(window) instanceof UserLoginStep1Fragment_pad);

        // Back on the first step has no earlier page to return to, so it closes the window.
        window.onBackPressed();
        settle(window::isFinishing);
        assertTrue(window.isFinishing());
    }
}
