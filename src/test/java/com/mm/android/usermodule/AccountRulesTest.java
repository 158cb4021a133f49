/*
 * Unit-level rules of the account pages. The ModeDecoder value packs a channel and a mode into one
 * int, and that value selects the page class. The tests also cover password and email checks on
 * the register page, the wait dialog when a code is requested again too soon, and the change
 * page's phone-length and same-account rules. A fresh server with no accounts and a logged-out
 * session are set up before each test, so every code request starts with no code on record.
 */
package com.mm.android.usermodule;

import static com.mm.android.usermodule.UserFlow.loginPage;
import static com.mm.android.usermodule.UserFlow.settle;
import static com.mm.android.usermodule.UserFlow.tap;
import static com.mm.android.usermodule.UserFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.android.usermodule.helper.ModeDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the account pages: mode packing, password and email checks, verification steps. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private CloudServer server;

    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        server = CloudServer.reset();
        // Logging out makes the login window open on its first step.
        AppSession.getAccountService().logout();
    }

    @Test
    public void modePacksChannelAndModeAndPicksThePage() {
        int export = ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 7);
        // The mode 7 sits in the low bits and the email channel in the high bits.
        assertEquals(0x40000007, export);
        assertEquals(ModeDecoder.CHANNEL_EMAIL, ModeDecoder.getChannel(export));
        assertEquals(7, ModeDecoder.getMode(export));
        // convertChannel swaps the email channel for the phone channel and keeps the mode, here 7.
        assertEquals(ModeDecoder.CHANNEL_PHONE, ModeDecoder.getChannel(ModeDecoder.convertChannel(export)));
        assertEquals(7, ModeDecoder.getMode(ModeDecoder.convertChannel(export)));

        assertEquals(ResetPasswordEmailFragment.class, BaseVerificationStep1Fragment.getFragmentClass(ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 1)));
        assertEquals(RegisterEmailFragment.class, BaseVerificationStep1Fragment.getFragmentClass(ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 0)));
        // A bare 0 selects the same page as email mode 0.
        assertEquals(RegisterEmailFragment.class, BaseVerificationStep1Fragment.getFragmentClass(0));
        assertEquals(ResetPasswordEmailStep2Fragment.class, BaseVerificationStep2Fragment.getFragmentClass(ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 1)));
    }

    private UserLoginStep2RegisterUserVerificationStep1Fragment_pad openRegister() {
        UserLoginContainActivity_pad window = UserFlow.openLogin(false);
        tap(loginPage(window), R.id.userloginstep1_register);
        // Tapping register replaces the login window's page, so the page is read again after the
        // tap.
        return (UserLoginStep2RegisterUserVerificationStep1Fragment_pad) loginPage(window);
    }

    @Test
    public void registerPasswordNeedsEightCharactersOfTwoKindsWithoutSeparators() {
        UserLoginStep2RegisterUserVerificationStep1Fragment_pad register = openRegister();
        // The bad values, in order, are letters only, digits only, capitals only, and too short.
        for (String bad : new String[]{"abcdefgh", "12345678", "ABCDEFGH", "abc1"}) {
            type(register, R.id.account_password, bad);
            assertFalse(bad, register.validatePassword());
        }
        // Each good value is at least eight characters long and mixes two kinds of character.
        for (String good : new String[]{"abcdefg1", "ABCDEFG!", "Secret-123"}) {
            type(register, R.id.account_password, good);
            assertTrue(good, register.validatePassword());
        }
        // separators and other scripts cannot be typed at all
        type(register, R.id.account_password, "ab cd;e\"f密g1");
        // The space, semicolon, quote and CJK character are filtered out as they are typed,
        // leaving "abcdefg1".
        assertEquals("abcdefg1", UserFlow.text(register, R.id.account_password));
        assertTrue(register.containsChinese("密码"));
    }

    @Test
    public void registerSubmitNeedsAnEmailAddressThePasswordTheCodeAndTheTerms() {
        UserLoginStep2RegisterUserVerificationStep1Fragment_pad register = openRegister();
        // The address has no domain suffix, so submit stays disabled even though the password,
        // code and terms are all filled in.
        type(register, R.id.account_username, "cy@example");
        type(register, R.id.account_password, "abcdefg1");
        type(register, R.id.input_view, "123456");
        tap(register, R.id.protocol);
        assertFalse(register.getView().findViewById(R.id.submit_button).isEnabled());
        type(register, R.id.account_username, "cy@example.com");
        assertTrue(register.getView().findViewById(R.id.submit_button).isEnabled());
        // A second tap clears the terms check, and submit is disabled again.
        tap(register, R.id.protocol);
        assertFalse(register.getView().findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void codeAskedAgainWithinAMinuteShowsTheWaitDialog() {
        UserLoginStep2RegisterUserVerificationStep1Fragment_pad register = openRegister();
        type(register, R.id.account_username, "cy@example.com");
        type(register, R.id.account_password, "abcdefg1");
        tap(register, R.id.valid_tip);
        settle(() -> server.lastValidCode("cy@example.com") != null);
        String first = server.lastValidCode("cy@example.com");
        // A second request made right after the first is refused with the wait dialog instead of a
        // new code.
        tap(register, R.id.valid_tip);
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().startsWith("Too many codes"));
        // The server still holds the first code, so no new one was issued.
        assertEquals(first, server.lastValidCode("cy@example.com"));
    }

    @Test
    public void changeToTheSameAccountAsksNoCodeAndPhoneNeedsElevenDigits() {
        UserFlow.Pane pane = new UserFlow.Pane();
        // The current bound number is passed in, so the page can tell when the number typed equals
        // it.
        UserVerificationParameter current = UserVerificationParameter.create("55500000001", UserVerificationParameter.VerificationType.ChangeAccount);
        Bundle args = new Bundle();
        // These two argument keys are the ones the change page reads for its mode and its current
        // account.
        args.putInt("USER_VERIFICATION_TYPE", ModeDecoder.getMode(ModeDecoder.CHANNEL_PHONE, 5));
        args.putSerializable("USER_VERIFICATION_PARAMETER", current);
        Fragment step1 = new UserChangeStep1Fragment_pad();
        step1.setArguments(args);
        pane.show(step1);
        // The condition is never true, so settling runs to its limit and lets the page attach and
        // build its view.
        settle(() -> false);

        // Ten digits is one too few, so submit stays disabled.
        type(step1, R.id.account_username, "5550000000");
        assertFalse(step1.getView().findViewById(R.id.submit_button).isEnabled());
        type(step1, R.id.account_username, "55500000001");
        assertTrue(step1.getView().findViewById(R.id.submit_button).isEnabled());
        tap(step1, R.id.submit_button);
        // Submitting the same number asks the server for no code, and the page stays where it is.
        assertNull(server.lastValidCode("55500000001"));
        assertTrue(pane.page() == step1);
        pane.close();
    }
}
