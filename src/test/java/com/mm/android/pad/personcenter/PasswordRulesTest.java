/*
 * Drives the password confirm page and the lock switch page through a PadPageHost and checks what
 * LocalConfigManager keeps. The confirm button stays disabled until both fields hold text, and
 * blanks are stripped from the input. A mismatch shows a toast and keeps nothing, while a match
 * turns the lock on and stores only the digest held in the constant. The switch page posts
 * "psd_comfirm" to open the confirm page when the lock is off, and clears the lock directly when
 * it is on.
 */
package com.mm.android.pad.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app lock: a password is kept only when entered twice alike, without blanks; the switch turns it on and off. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {
    /**
     * The value expected in storage after the matching confirm; the tests compare it only as a
     * string.
     */
    private static final String SHA256_OF_ABC123 = "6ca13d52ca70c883e0f0bb101e425a89e8624de51db2d2392593af6a84118090";
    private Application app;
    private PadPageHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new PadPageHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private LocalConfigManager config() {
        return LocalConfigManager.getInstance(app);
    }

    private View openConfirm() {
        return host.show(new PasswordConfirmFragment_pad(), null).getView();
    }

    /**
     * setText goes through the fields' input handling, so blank removal applies here as it would
     * for typing.
     */
    private void type(View page, String first, String second) {
        ((EditText) page.findViewById(R.id.new_password_edit)).setText(first);
        ((EditText) page.findViewById(R.id.password_confirm_edit)).setText(second);
    }

    @Test
    public void confirmNeedsBothFields() {
        View page = openConfirm();
        View confirm = page.findViewById(R.id.title_right_text);
        assertFalse(confirm.isEnabled());
        type(page, "abc123", "");
        assertFalse(confirm.isEnabled());
        type(page, "abc123", "   ");
        // Blanks are not typed at all, so the second field stays empty.
        assertEquals("", ((EditText) page.findViewById(R.id.password_confirm_edit)).getText().toString());
        // performClick runs the listener even on a disabled view, which reaches the empty-field
        // check and its enter-password toast.
        confirm.performClick();
        assertEquals(app.getString(R.string.RC_account_enter_password), ShadowToast.getTextOfLatestToast());
        assertFalse(config().isPasswordProtectEnabled());
    }

    @Test
    public void differentPasswordsAreNotKept() {
        View page = openConfirm();
        type(page, "abc123", "abc124");
        assertTrue(page.findViewById(R.id.title_right_text).isEnabled());
        page.findViewById(R.id.title_right_text).performClick();
        assertEquals(app.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        assertFalse(config().isPasswordProtectEnabled());
        assertEquals("", config().getPassword());
    }

    @Test
    public void blanksAreDroppedAndTheSamePasswordTwiceTurnsTheLockOn() {
        View page = openConfirm();
        // "abc 123" loses its blank and becomes "abc123", so the two fields match.
        type(page, "abc 123", "abc123");
        assertEquals("abc123", ((EditText) page.findViewById(R.id.new_password_edit)).getText().toString());
        page.findViewById(R.id.title_right_text).performClick();
        // Lets posted work from the confirm finish before the stored lock is read.
        PadPageHost.idle();
        assertTrue(config().isPasswordProtectEnabled());
        // Only the digest is kept, never the password.
        assertEquals(SHA256_OF_ABC123, config().getPassword());
    }

    @Test
    public void theSwitchOpensTheConfirmPageAndTurnsTheLockOff() {
        View page = host.show(new PasswordSettingFragment_pad(), null).getView();
        View lock = page.findViewById(R.id.set_pwd_protect_switch);
        assertFalse(lock.isSelected());
        assertEquals(View.GONE, page.findViewById(R.id.set_pwd_modify).getVisibility());
        lock.performClick();
        assertNotNull(host.last("psd_comfirm"));

        // Presets a kept lock in the config, so the freshly shown page starts with the switch on
        // and the modify row visible.
        config().setPassword(SHA256_OF_ABC123);
        config().setPasswordProtectEnabled(true);
        page = host.show(new PasswordSettingFragment_pad(), null).getView();
        lock = page.findViewById(R.id.set_pwd_protect_switch);
        assertTrue(lock.isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.set_pwd_modify).getVisibility());
        // Turning the switch off clears the flag and the stored password at once, without the
        // confirm page.
        lock.performClick();
        assertFalse(config().isPasswordProtectEnabled());
        assertEquals("", config().getPassword());
        assertFalse(lock.isSelected());
    }
}
