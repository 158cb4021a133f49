/*
 * Registers a new account by email and resets a forgotten password through the login window,
 * against a fresh server. Each flow asks for a code with the code tip, waits for the server to
 * issue it, and types it in. The test then checks the stored encoded password and logs in, which
 * finishes the window.
 */
package com.mm.android.usermodule;

import static com.mm.android.usermodule.UserFlow.loginPage;
import static com.mm.android.usermodule.UserFlow.settle;
import static com.mm.android.usermodule.UserFlow.tap;
import static com.mm.android.usermodule.UserFlow.text;
import static com.mm.android.usermodule.UserFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register by email with the code the server sends, and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterResetJobTest {
    private CloudServer server;

    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        server = CloudServer.reset();
        // The logged-out session makes openLogin(false) start on the first step.
        AppSession.getAccountService().logout();
    }

    /** Email, password and the code sent to the email address (asked for with the code tip). */
    private void fill(Fragment page, String email, String password) {
        type(page, R.id.account_username, email);
        type(page, R.id.account_password, password);
        tap(page, R.id.valid_tip);
        // The code is read only after the server has issued one for this email.
        settle(() -> server.lastValidCode(email) != null);
        type(page, R.id.input_view, server.lastValidCode(email));
    }

    @Test
    public void registerByEmailThenLogIn() {
        UserLoginContainActivity_pad window = UserFlow.openLogin(false);
        tap(loginPage(window), R.id.userloginstep1_register);
        Fragment register = loginPage(window);
        assertTrue(register instanceof UserLoginStep2RegisterUserVerificationStep1Fragment_pad);

        fill(register, "cy@example.com", "abcdefg1");
        tap(register, R.id.protocol);
        assertTrue(register.getView().findViewById(R.id.submit_button).isEnabled());
        tap(register, R.id.submit_button);
        // After registering, the window returns to the login page.
        settle(() -> loginPage(window) instanceof UserLoginStep2LoginFragment_Pad);

        assertNotNull(server.account("cy@example.com"));
        assertEquals(StringUtils.encodePassword("abcdefg1"), server.account("cy@example.com").password);
        Fragment login = loginPage(window);
        assertEquals("cy@example.com", text(login, R.id.account_username));
        // No password is typed here, so the login succeeds only if the register flow left the new
        // password on the login page along with the username.
        tap(login, R.id.user_login_login_btn);
        settle(window::isFinishing);
        assertEquals("cy@example.com", AppSession.getAccountService().getUsername(3));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        server.addAccount("ann@example.com", StringUtils.encodePassword("Old-pass-1"));
        UserLoginContainActivity_pad window = UserFlow.openLogin(true);
        tap(loginPage(window), R.id.user_login_forget_pwd);
        Fragment reset = loginPage(window);
        // The forgot-password link opens a page titled "Forgot password".
        assertEquals("Forgot password", text(reset, R.id.title_name));

        fill(reset, "ann@example.com", "New-pass-2");
        tap(reset, R.id.submit_button);
        // After the reset, the window returns to the first step and not to the login page.
        settle(() -> loginPage(window) instanceof UserLoginStep1Fragment_pad);
        assertEquals(StringUtils.encodePassword("New-pass-2"), server.account("ann@example.com").password);

        // The login page opened from the first step already holds the reset account's username.
        tap(loginPage(window), R.id.userloginstep1_login);
        Fragment login = loginPage(window);
        assertEquals("ann@example.com", text(login, R.id.account_username));
        type(login, R.id.account_password, "New-pass-2");
        tap(login, R.id.user_login_login_btn);
        settle(window::isFinishing);
        assertTrue(AppSession.getAccountService().isLogin());
    }
}
