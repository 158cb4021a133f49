/*
 * Covers the settings pages and the account hub reached from the main activity's head image. Each
 * test opens them through SettingsScreen and taps rows as a user does, and openMenu is the shared
 * path to the settings child page. Results are read from stored configuration, the fragment in the
 * right pane, a web view's last loaded address, the intents the activity started, or the simulated
 * cloud server. Each test sets the screen field and close finishes it, so no activity carries over
 * to the next test.
 */
package com.mm.android.pad.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.pad.common.CommonSpinnerFragment;
import com.mm.android.pad.common.WebViewFragment_pad;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.pad.personcenter.LoginEmptyFragment_pad;
import com.mm.android.pad.personcenter.PasswordConfirmFragment_pad;
import com.mm.android.pad.personcenter.PasswordSettingFragment_pad;
import com.mm.android.pad.personcenter.PersonCenterEmptyFragment_pad;
import com.mm.android.pad.personcenter.SplashCountrySelectFragment_pad;
import com.mm.android.pad.personcenter.UniAboutFragment_pad;
import com.mm.android.pad.personcenter.UniHelpListFragment_pad;
import com.mm.android.pad.personcenter.UniLocalSettingFragment_pad;
import com.mm.android.pad.personcenter.UniSettingChildFragment_pad;
import com.mm.android.pad.personcenter.UserAccountInfoFragment_pad;
import com.mm.android.service.TestSession;
import com.mm.android.usermodule.UserChangeStep2Fragment_pad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/** The settings pages and the account hub, opened from the head image of the main activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Used for string and array resources and for reading stored settings; it is the same
     * application the activities run in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsScreen screen;

    /**
     * The null check skips finishing when a test fails before any screen is opened.
     */
    @After
    public void close() {
        if (screen != null) {
            screen.finish();
        }
    }

    /**
     * Opens the settings and taps the setting row, then returns the page that row put in the right
     * pane; it assigns screen so close can finish it.
     */
    private Fragment openMenu() {
        screen = SettingsScreen.openSettings();
        return screen.tapSettingsRow(R.id.set_setting_row);
    }

    @Test
    public void theHeadImageOpensTheSettingsPageAndItsMenu() {
        screen = SettingsScreen.openSettings();
        // Right after opening, the right pane holds an empty person-centre page until a settings
        // row is tapped.
        assertTrue(String.valueOf(screen.right()), screen.right() instanceof PersonCenterEmptyFragment_pad);
        Fragment menu = screen.tapSettingsRow(R.id.set_setting_row);
        assertTrue(String.valueOf(menu), menu instanceof UniSettingChildFragment_pad);
        assertEquals(app.getString(R.string.common_setting), MainScreen.text(menu, R.id.title_center));
    }

    @Test
    public void aSnapshotModePickedInTheListIsKept() {
        SettingsScreen.tap(openMenu(), R.id.local_config);
        Fragment local = screen.right();
        assertTrue(String.valueOf(local), local instanceof UniLocalSettingFragment_pad);
        SettingsScreen.tap(local, R.id.setting_capture_mode);
        Fragment spinner = screen.right();
        assertTrue(String.valueOf(spinner), spinner instanceof CommonSpinnerFragment);
        // Row 2 of the spinner list is the third capture mode.
        SettingsScreen.tapRow((ListView) spinner.getView().findViewById(R.id.list), 2);

        // The mode is stored as the row index, so row 2 stores 2, and the value label shows entry
        // 2 of the same array.
        assertEquals(2, LocalConfigManager.getInstance(app).getCaptureMode());
        // Picking a row closes the spinner and returns the right pane to the local settings page.
        assertTrue(String.valueOf(screen.right()), screen.right() instanceof UniLocalSettingFragment_pad);
        assertEquals(app.getResources().getStringArray(R.array.local_cfg_capture_mode)[2],
                MainScreen.text(screen.right(), R.id.setting_capture_mode_value));
    }

    @Test
    public void theAppLockPasswordIsSetAndConfirmed() {
        SettingsScreen.tap(openMenu(), R.id.pwd_protect);
        Fragment lock = screen.right();
        assertTrue(String.valueOf(lock), lock instanceof PasswordSettingFragment_pad);
        SettingsScreen.tap(lock, R.id.set_pwd_protect_switch);
        Fragment confirm = screen.right();
        assertTrue(String.valueOf(confirm), confirm instanceof PasswordConfirmFragment_pad);
        // Both fields get the same text so the confirm page accepts it; title_right_text saves.
        SettingsScreen.type(confirm, R.id.new_password_edit, "abc123");
        SettingsScreen.type(confirm, R.id.password_confirm_edit, "abc123");
        SettingsScreen.tap(confirm, R.id.title_right_text);

        // The stored value is compared with a fixed digest, so any change in how the password is
        // hashed or encoded fails this assertion.
        assertTrue(LocalConfigManager.getInstance(app).isPasswordProtectEnabled());
        // the SHA-256 of abc123, never the password
        assertEquals("6ca13d52ca70c883e0f0bb101e425a89e8624de51db2d2392593af6a84118090",
                LocalConfigManager.getInstance(app).getPassword());
        assertTrue(String.valueOf(screen.right()), screen.right() instanceof PasswordSettingFragment_pad);
        // The switch is shown as selected once protection is on.
        assertTrue(screen.right().getView().findViewById(R.id.set_pwd_protect_switch).isSelected());
    }

    @Test
    public void aChangedRegionIsKeptAndTheMenuReloaded() {
        SettingsScreen.tap(openMenu(), R.id.country_select_change);
        Fragment select = screen.right();
        assertTrue(String.valueOf(select), select instanceof SplashCountrySelectFragment_pad);
        ListView list = (ListView) select.getView().findViewById(R.id.city_list);
        // Searches the adapter's rows, each a map with a value key, for IT. italy stays -1 if no
        // row matches, and the last match wins if several do.
        int italy = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("IT".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("value"))) {
                italy = i;
            }
        }
        SettingsScreen.tapRow(list, italy);
        SettingsScreen.tap(select, R.id.splash_country_select_complete);
        // A one-element array so the anonymous observer can update the count.
        final int[] menuReloads = {0};
        RecyclerView menu = screen.activity.findViewById(R.id.mainmenu_leftmenu);
        // Registered after the region is chosen but before it is confirmed, so it counts only the
        // notifyDataSetChanged calls caused by the confirmation.
        menu.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                menuReloads[0]++;
            }
        });
        // The latest dialog asks to confirm the region change, and its positive button applies it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        SettingsScreen.idle();

        assertEquals("IT", RegionHelper.getCountryCode(app));
        // The confirmation must reload the left menu exactly once, leaving nine rows for this
        // region.
        assertEquals(1, menuReloads[0]);
        assertEquals(9, menu.getAdapter().getItemCount());
        assertTrue(String.valueOf(screen.right()), screen.right() instanceof UniSettingChildFragment_pad);
    }

    @Test
    public void aboutOpensTheDeclarationAndThePrivacyGuide() {
        screen = SettingsScreen.openSettings();
        Fragment about = screen.tapSettingsRow(R.id.set_about_row);
        assertTrue(String.valueOf(about), about instanceof UniAboutFragment_pad);
        // The version label is the localised prefix followed directly by 2.60.
        assertEquals(app.getString(R.string.help_version_code) + "2.60", MainScreen.text(about, R.id.version));

        SettingsScreen.tap(about, R.id.declare);
        Fragment declare = screen.right();
        assertTrue(String.valueOf(declare), declare instanceof WebViewFragment_pad);
        assertEquals(app.getString(R.string.help_declare), MainScreen.text(declare, R.id.title_center));
        // Under the test's default locale, the declaration loads from the English html-en help
        // folder.
        assertEquals("file:///android_asset/help/html-en/help_declare.html",
                shadowOf((WebView) declare.getView().findViewById(R.id.myWebView)).getLastLoadedUrl());

        // Popping the back stack returns the right pane to the about page before the guide is
        // tapped.
        screen.activity.getSupportFragmentManager().popBackStack();
        SettingsScreen.idle();
        SettingsScreen.tap(screen.right(), R.id.user_protect_guide);
        Fragment guide = screen.right();
        assertTrue(String.valueOf(guide), guide instanceof WebViewFragment_pad);
        assertEquals("file:///android_asset/declare/Data_Protection_Guideline.html",
                shadowOf((WebView) guide.getView().findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void helpListOpensAHelpPageAndTheFeedbackPage() {
        screen = SettingsScreen.openSettings();
        Fragment help = screen.tapSettingsRow(R.id.set_help_row);
        assertTrue(String.valueOf(help), help instanceof UniHelpListFragment_pad);

        SettingsScreen.tapRow((ListView) help.getView().findViewById(R.id.list), 2);
        // Help rows start WebViewActivity instead of a fragment; the activity is built from that
        // intent to check its title and page.
        Intent topic = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), topic.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, topic).setup().get();
        assertEquals(app.getString(R.string.menu_title_preview), SettingsScreen.text(page, R.id.title_center));
        assertEquals("file:///android_asset/help/html-en/help_Preview.html",
                shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());

        SettingsScreen.tap(help, R.id.title_right_image);
        // The title's right image opens feedback in the same activity, with its address in the URL
        // extra.
        Intent feedback = shadowOf(screen.activity).getNextStartedActivity();
        page = Robolectric.buildActivity(WebViewActivity.class, feedback).setup().get();
        assertEquals(app.getString(R.string.fun_feedback), SettingsScreen.text(page, R.id.title_center));
        assertEquals(feedback.getStringExtra("URL"), shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        // Only the scheme of the feedback address is fixed, because its host comes from the app's
        // settings rather than this test.
        assertTrue(feedback.getStringExtra("URL"), feedback.getStringExtra("URL").startsWith("https://"));
    }

    @Test
    public void helpAndDeclarationPagesOfTheLocaleAreShipped() throws Exception {
        // The default locale is changed around the calls and restored in finally, so later tests
        // keep the locale they expect.
        Locale before = Locale.getDefault();
        try {
            // Under the German locale, the help row's address must use the html-de folder.
            Locale.setDefault(Locale.GERMANY);
            screen = SettingsScreen.openSettings();
            Fragment help = screen.tapSettingsRow(R.id.set_help_row);
            SettingsScreen.tapRow((ListView) help.getView().findViewById(R.id.list), 2);
            assertPageLoads("file:///android_asset/help/html-de/help_Preview.html",
                    shadowOf(screen.activity).getNextStartedActivity().getStringExtra("URL"));

            // The locale is switched before the about row is tapped, so the declaration address is
            // built under Chinese and uses html-zh.
            Locale.setDefault(Locale.CHINA);
            SettingsScreen.tap(screen.tapSettingsRow(R.id.set_about_row), R.id.declare);
            assertPageLoads("file:///android_asset/help/html-zh/help_declare.html",
                    shadowOf((WebView) screen.right().getView().findViewById(R.id.myWebView)).getLastLoadedUrl());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The page has this address and its asset opens as a web page. */
    private void assertPageLoads(String expected, String url) throws Exception {
        assertEquals(expected, url);
        try (InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The asset is read as UTF-8 and must contain an html tag.
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html>"));
        }
    }

    @Test
    public void aDeviceResetCodeIsScannedAndSentToTheResetService() throws InterruptedException {
        // The returned server is the one the reset request reaches, so it is used below to read
        // the code it recorded.
        CloudServer server = SettingsScreen.freshStandIns();
        // The camera permission is granted before the tap, so the reset row can start the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingsScreen.tap(openMenu(), R.id.reset_pwd);
        // The scanner is started for a result, and the resetPwd type tells it which flow the scan
        // belongs to.
        Intent scan = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity_pad.class.getName(), scan.getComponent().getClassName());
        assertEquals("resetPwd", scan.getStringExtra("type"));

        // the scanner answers with the text of the device's reset code
        shadowOf(screen.activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6A0000IPC0002,118822"));
        // Polls until any toast appears, then checks that it is the success text.
        TestSession.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.more_reset_request_success), ShadowToast.getTextOfLatestToast());
        // The server keys the code by reset: and the scanned text's part before the comma,
        // lowercased.
        assertNotNull(server.lastValidCode("reset:6a0000ipc0002"));
    }

    /** The account row opens the account hub while signed in; once the account is cancelled, the sign-in. */
    @Test
    public void theAccountRowOpensTheAccountHubWhenSignedInAndTheSignInOnceTheAccountIsCancelled() throws InterruptedException {
        CloudServer server = MainScreen.signedInCloud();
        screen = SettingsScreen.openSettings();
        // The settings header shows the signed-in account's name before the account row is tapped.
        assertEquals("ann@example.com", MainScreen.text(screen.left(), R.id.set_account_name));
        Fragment hub = screen.tapSettingsRow(R.id.set_account_row);
        assertTrue(String.valueOf(hub), hub instanceof UserAccountInfoFragment_pad);

        SettingsScreen.tap(hub, R.id.account_info_cancel);
        // The cancellation dialog is found by the empty tag it was added with.
        DialogFragment cancellation = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("");
        // The first step sits in the dialog's child container, and its apply button starts the
        // server check.
        SettingsScreen.tap(cancellation.getChildFragmentManager().findFragmentById(R.id.account_cancellation_framelayout),
                R.id.user_module_cancellation_apply);
        // the server finds nothing that keeps the account; the user confirms that the code is sent
        TestSession.until(() -> screen.activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LCAlertDialog));
        // Taps the positive button of each alert dialog found, which confirms that the code is
        // sent.
        for (Fragment f : screen.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LCAlertDialog) {
                SettingsScreen.tap(f, R.id.dialog_positive);
            }
        }
        // Step 2 replaces the first step in the same container once the code has been sent.
        TestSession.until(() -> cancellation.getChildFragmentManager()
                .findFragmentById(R.id.account_cancellation_framelayout) instanceof UserChangeStep2Fragment_pad);
        Fragment code = cancellation.getChildFragmentManager().findFragmentById(R.id.account_cancellation_framelayout);
        // Types the last code the server issued for the account, so the submit matches what the
        // server expects.
        SettingsScreen.type(code, R.id.input_view, server.lastValidCode("ann@example.com"));
        SettingsScreen.tap(code, R.id.submit_button);
        // The dialog is removed when cancellation succeeds, after which the server holds no
        // account and the account row opens the sign-in page.
        TestSession.until(() -> !cancellation.isAdded());
        assertNull(server.account("ann@example.com"));
        assertTrue(screen.tapSettingsRow(R.id.set_account_row) instanceof LoginEmptyFragment_pad);
    }
}
