/*
 * Drives the account pages of a signed-in user through the UI and checks the results in the fake
 * cloud server's account record. setUp logs in through the login window and opens the account hub
 * in a pane; each test then taps and types into the page the pane currently shows. Verification
 * steps wait for the code page and type the code the server last issued for the account or number.
 * tearDown closes the pane.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account pages of a logged-in account (logged in through the route's window), opened in
 * the main activity's right pane from the account hub: password, bind / change / unbind, export,
 * cancellation.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private CloudServer server;
    private UserFlow.Pane pane;

    /**
     * The password is stored encoded, so the login page must encode what is typed in the same way
     * to match it.
     */
    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        server = CloudServer.reset();
        server.addAccount("ann@example.com", StringUtils.encodePassword("Secret-123"));
        UserLoginContainActivity_pad window = UserFlow.openLogin(true);
        type(loginPage(window), R.id.account_username, "ann@example.com");
        type(loginPage(window), R.id.account_password, "Secret-123");
        tap(loginPage(window), R.id.user_login_login_btn);
        // The window finishes only after a successful login, so once this returns the session is
        // signed in.
        settle(window::isFinishing);
        pane = new UserFlow.Pane();
        // The hub opens after login, so it shows the signed-in account's details.
        pane.openHub();
    }

    @After
    public void tearDown() {
        pane.close();
    }

    /** Types the code last sent to account into the page's code field and submits. */
    private void submitCode(String account) {
        // Waits until the second step shows. Reading the code any earlier could return a code from
        // a previous step or none at all.
        settle(() -> pane.page() instanceof UserChangeStep2Fragment_pad);
        type(pane.page(), R.id.input_view, server.lastValidCode(account));
        tap(pane.page(), R.id.submit_button);
    }

    @Test
    public void passwordIsUpdated() {
        tap(pane.page(), R.id.account_info_modify_pwd);
        Fragment page = pane.page();
        type(page, R.id.user_module_modify_passwd_old_et, "Secret-999");
        type(page, R.id.user_module_modify_passwd_new_et, "Better-456");
        tap(page, R.id.user_module_modify_passwd_done_btn);
        // The condition is never true, so settling runs to its limit and gives the refused request
        // time to finish.
        settle(() -> false);
        // A wrong old password leaves the stored password unchanged.
        assertEquals(StringUtils.encodePassword("Secret-123"), server.account("ann@example.com").password);

        // The new-password field still holds its text from the first attempt, so only the old
        // password is typed again.
        type(page, R.id.user_module_modify_passwd_old_et, "Secret-123");
        tap(page, R.id.user_module_modify_passwd_done_btn);
        // The pane records "0" among its events once the change has gone through.
        settle(() -> pane.events.contains("0"));
        assertEquals(StringUtils.encodePassword("Better-456"), server.account("ann@example.com").password);
    }

    @Test
    public void phoneIsBoundAndEmailUnbound() {
        assertEquals("Bind", text(pane.page(), R.id.account_info_phone_bind_tv));
        tap(pane.page(), R.id.account_info_phone_bind_tv);
        type(pane.page(), R.id.account_username, "55512345678");
        tap(pane.page(), R.id.protocol);
        tap(pane.page(), R.id.submit_button);
        submitCode("55512345678");
        settle(() -> "55512345678".equals(server.account("ann@example.com").phone));
        assertEquals("55512345678", server.account("ann@example.com").phone);

        // The hub is reopened so it reads the account again. The phone label now reads "Change"
        // instead of "Bind".
        pane.openHub();
        assertEquals("Change", text(pane.page(), R.id.account_info_phone_bind_tv));
        tap(pane.page(), R.id.account_info_email_unbind_tv);
        // The code for unbinding the email is sent to the email address itself.
        submitCode("ann@example.com");
        settle(() -> server.account("ann@example.com").email == null);
        assertNull(server.account("ann@example.com").email);
    }

    @Test
    public void boundPhoneIsChangedAfterItIsVerified() {
        // The phone is set on the server directly, and the hub is reopened so that the page shows
        // a bound phone.
        server.account("ann@example.com").phone = "55500000001";
        pane.openHub();
        tap(pane.page(), R.id.account_info_phone_bind_tv);
        // The old number is verified first. Only then does the first step ask for the new number,
        // which gets its own code.
        submitCode("55500000001");
        settle(() -> pane.page() instanceof UserChangeStep1Fragment_pad);
        type(pane.page(), R.id.account_username, "55500000002");
        tap(pane.page(), R.id.submit_button);
        submitCode("55500000002");
        settle(() -> "55500000002".equals(server.account("ann@example.com").phone));
        assertEquals("55500000002", server.account("ann@example.com").phone);
    }

    @Test
    public void accountInfoIsExportedAfterVerification() {
        tap(pane.page(), R.id.account_info_export);
        assertEquals("an***@example.com", text(pane.page(), R.id.account_info_account_tv));
        tap(pane.page(), R.id.user_account_apply_export);
        type(pane.page(), R.id.account_username, "ann@example.com");
        tap(pane.page(), R.id.submit_button);
        settle(() -> pane.page() instanceof UserChangeStep2Fragment_pad);
        // Picks a code that cannot match: "111111" if the valid code is "000000", and "000000"
        // otherwise.
        type(pane.page(), R.id.input_view, "000000".equals(server.lastValidCode("ann@example.com")) ? "111111" : "000000");
        tap(pane.page(), R.id.submit_button);
        settle(() -> shown(pane.page(), R.id.error_tip));
        assertEquals("Wrong verification code", text(pane.page(), R.id.error_tip));
        // A wrong code must not trigger the export.
        assertFalse(pane.events.contains("accountInfoExport"));

        // Typing the valid code on the same step page then completes the export.
        submitCode("ann@example.com");
        settle(() -> pane.events.contains("accountInfoExport"));
        assertTrue(pane.events.contains("accountInfoExport"));
    }

    private AccountCancellationDialogFragment_pad openCancellation() {
        // The cancellation dialog is found by the empty tag it is shown with. Applying it starts
        // the server-side checks.
        tap(pane.page(), R.id.account_info_cancel);
        AccountCancellationDialogFragment_pad dialog = (AccountCancellationDialogFragment_pad)
                pane.activity.getSupportFragmentManager().findFragmentByTag("");
        tap(cancellationPage(dialog), R.id.user_module_cancellation_apply);
        return dialog;
    }

    /**
     * The dialog swaps its pages inside its own frame, so the page is read from the dialog's child
     * fragment manager.
     */
    private static Fragment cancellationPage(AccountCancellationDialogFragment_pad dialog) {
        return dialog.getChildFragmentManager().findFragmentById(R.id.account_cancellation_framelayout);
    }

    @Test
    public void cancellationShowsTheBlockers() {
        // A bound device and the open-platform flag both block cancellation, and the failed page
        // must show one row for each.
        server.addDevice("ann@example.com", "SN-A", "Hall", 1);
        server.account("ann@example.com").openPlatformUser = true;
        AccountCancellationDialogFragment_pad dialog = openCancellation();
        settle(() -> cancellationPage(dialog) instanceof CancellationFailedFragment_pad);
        Fragment failed = cancellationPage(dialog);
        assertTrue(shown(failed, R.id.has_bind_dev_rl));
        assertTrue(shown(failed, R.id.is_open_platform_user_rl));
        assertTrue(server.account("ann@example.com") != null);
    }

    @Test
    public void accountIsCancelled() {
        AccountCancellationDialogFragment_pad dialog = openCancellation();
        LCAlertDialog confirm = null;
        // Finds the confirm dialog among the activity's fragments. If there are several, the last
        // one is used.
        for (Fragment f : pane.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LCAlertDialog) {
                confirm = (LCAlertDialog) f;
            }
        }
        tap(confirm, R.id.dialog_positive);
        settle(() -> cancellationPage(dialog) instanceof UserChangeStep2Fragment_pad);
        Fragment step2 = cancellationPage(dialog);
        type(step2, R.id.input_view, server.lastValidCode("ann@example.com"));
        tap(step2, R.id.submit_button);
        // Both conditions are checked because the account is deleted on the server before the
        // dialog is dismissed, and the test waits for both.
        settle(() -> server.account("ann@example.com") == null && !dialog.isAdded());
        assertNull(server.account("ann@example.com"));
        assertFalse(dialog.isAdded());
    }
}
