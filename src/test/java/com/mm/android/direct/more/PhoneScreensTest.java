/*
 * Starts each settings screen of the phone UI under Robolectric with the intent its caller would
 * send, clicks its controls, and checks the next started intent, the toasts, the dialogs and the
 * stored settings. The helpers work together: start builds and resumes an activity, next pops the
 * next intent that activity started, and idle runs what was posted to the main looper. setUp saves
 * Germany as the region so that region-dependent screens show the cloud entries, and single tests
 * save another country where they need one. Results that another screen would return are handed in
 * with receiveResult.
 */
package com.mm.android.direct.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.setting.UniHelpListActivity;
import com.mm.android.direct.gdmssphone.view.SplashCountrySelectActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.direct.more.guide.GuideActivity;
import com.mm.android.direct.more.view.AboutActivity;
import com.mm.android.direct.more.view.HelpListActivity;
import com.mm.android.direct.more.view.MoreActivity;
import com.mm.android.direct.more.view.PasswordConfirmActivity;
import com.mm.android.direct.more.view.PasswordSettingActivity;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each phone screen of the settings started by its intent, as the screen before it starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A saved region must exist before any screen starts, and DE is a region in which the
        // cloud topics appear.
        RegionHelper.saveCountry(app, "DE");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so that posted toasts and dialogs exist before
        // the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist when it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent intent(Class<?> type) {
        return new Intent(app, type);
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns from the shadow's queue, so intents from
        // successive clicks are read in order, and null means nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreScreenOpensItsPages() {
        MoreActivity<?> more = start(MoreActivity.class, intent(MoreActivity.class));
        assertEquals(app.getString(R.string.fun_more), ((TextView) more.findViewById(R.id.title_center)).getText().toString());

        // Each entry starts one screen, and the intent is read right after its click so that it
        // belongs to that entry.
        more.findViewById(R.id.more_help).performClick();
        assertEquals(HelpListActivity.class.getName(), next(more).getComponent().getClassName());
        more.findViewById(R.id.more_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(more).getComponent().getClassName());
        more.findViewById(R.id.more_password_config).performClick();
        assertEquals(PasswordSettingActivity.class.getName(), next(more).getComponent().getClassName());
        more.findViewById(R.id.more_feedback).performClick();
        Intent feedback = next(more);
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("https://mobile.cloud.example/feedback/feedback.jsp", feedback.getStringExtra("URL"));
        // Clearing the country opens the country list with type Change, the same extra that the
        // country test starts it with.
        more.findViewById(R.id.more_clear_country).performClick();
        Intent country = next(more);
        assertEquals(SplashCountrySelectActivity.class.getName(), country.getComponent().getClassName());
        assertEquals("Change", country.getStringExtra("type"));
    }

    @Test
    public void moreScreenRequestsADevicePasswordResetFromTheScannedCode() throws InterruptedException {
        // reset hands back the server whose stored codes are checked below.
        CloudServer server = CloudServer.reset();
        // Camera permission is granted first, so the reset entry starts the scan screen that the
        // next intent shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MoreActivity<?> more = start(MoreActivity.class, intent(MoreActivity.class));

        more.findViewById(R.id.more_reset_pwd).performClick();
        Intent scan = next(more);
        assertEquals(CaptureActivity_pad.class.getName(), scan.getComponent().getClassName());
        assertEquals("resetPwd", scan.getStringExtra("type"));

        // The scan result is delivered the way the scan screen would return it, and the server
        // then keeps a code under the serial in lower case.
        shadowOf(more).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6A0000NVR0001,834201"));
        waitForToast();
        assertEquals(app.getString(R.string.more_reset_request_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.lastValidCode("reset:6a0000nvr0001"));

        // Cleared so that waitForToast waits for the failure toast instead of stopping at the
        // success toast.
        ShadowToast.reset();
        shadowOf(more).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "not a reset code"));
        waitForToast();
        // Text that is not a reset code ends in a failure toast that carries the server's
        // BAD_REQUEST code in parentheses after the message.
        assertEquals(app.getString(R.string.more_reset_request_failed) + "(" + CloudServer.BAD_REQUEST + ")",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls for a toast for up to 500 rounds of 10 ms, about five seconds. The sleep gives work
     * off the main thread time to finish, and idle then runs what that work posted. The loop
     * returns early once a toast exists; on a timeout the assert that follows is what fails.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void aboutScreenShowsTheVersionAndOpensTheDeclarationAndGuide() {
        AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class));
        String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
        // The version label must begin with the help_version_code string; the assert message shows
        // the full label when it does not.
        assertTrue(version, version.startsWith(app.getString(R.string.help_version_code)));

        about.findViewById(R.id.declare).performClick();
        Intent declare = next(about);
        assertEquals(WebViewActivity.class.getName(), declare.getComponent().getClassName());
        assertEquals("file:///android_asset/help/html-en/help_declare.html", declare.getStringExtra("URL"));
        // The title reaches WebViewActivity as a string resource id in the title_center extra, the
        // same way the web view test passes it.
        assertEquals(R.string.help_declare, declare.getIntExtra("title_center", 0));
        about.findViewById(R.id.user_protect_guide).performClick();
        assertEquals("file:///android_asset/declare/Data_Protection_Guideline.html", next(about).getStringExtra("URL"));
    }

    @Test
    public void helpScreenListsTopicsAndOpensThem() {
        HelpListActivity<?> help = start(HelpListActivity.class, intent(HelpListActivity.class));
        ListView list = (ListView) help.findViewById(R.id.list);
        // Germany has the cloud: the seven function and general topics of help_listitems, the two
        // cloud topics, door, alarm box and FAQ.
        assertEquals(12, list.getAdapter().getCount());

        // Position 3 is the device manager topic, and both its page and its title go into the
        // intent.
        list.performItemClick(null, 3, 3);
        Intent page = next(help);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/help/html-en/help_Device.html", page.getStringExtra("URL"));
        assertEquals(R.string.menu_title_device_manager, page.getIntExtra("title_center", 0));

        help.findViewById(R.id.title_right_image).performClick();
        assertEquals("https://mobile.cloud.example/feedback/feedback.jsp", next(help).getStringExtra("URL"));
    }

    @Test
    public void helpListScreenOfTheSettingsUsesTheRegionPagesInTheUs() {
        RegionHelper.saveCountry(app, "US");
        UniHelpListActivity help = start(UniHelpListActivity.class, intent(UniHelpListActivity.class));
        ListView list = (ListView) help.findViewById(R.id.list);
        // With the US saved, the settings' help list has ten rows, and the last row is the FAQ,
        // which opens the US page.
        assertEquals(10, list.getAdapter().getCount());

        list.performItemClick(null, 9, 9);
        Intent faq = next(help);
        assertEquals("file:///android_asset/help/html-en/help_FAQ_us.html", faq.getStringExtra("URL"));
        assertEquals(R.string.faq_text, faq.getIntExtra("title_center", 0));
    }

    @Test
    public void passwordConfirmScreenKeepsTheLockPasswordOnlyWhenBothMatch() {
        PasswordConfirmActivity<?> confirm = start(PasswordConfirmActivity.class, intent(PasswordConfirmActivity.class));
        EditText first = (EditText) confirm.findViewById(R.id.new_password_edit);
        EditText second = (EditText) confirm.findViewById(R.id.password_confirm_edit);
        first.setText("1234");
        second.setText("1243");
        confirm.findViewById(R.id.title_right_text).performClick();
        // Idle lets the mismatch toast show; the screen stays open and the lock stays off.
        idle();
        assertEquals(app.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        assertFalse(LocalConfigManager.getInstance(app).isPasswordProtectEnabled());

        second.setText("1234");
        // Once both fields are equal, the screen finishes with RESULT_OK right away and stores the
        // password as a hash.
        confirm.findViewById(R.id.title_right_text).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(LocalConfigManager.getInstance(app).isPasswordProtectEnabled());
        // SHA-256 of "1234".
        assertEquals("03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4",
                LocalConfigManager.getInstance(app).getPassword());
    }

    @Test
    public void passwordSettingScreenTurnsTheLockOnThroughTheConfirmScreenAndOff() {
        PasswordSettingActivity setting = start(PasswordSettingActivity.class, intent(PasswordSettingActivity.class));
        setting.findViewById(R.id.set_pwd_protect_switch).performClick();
        Intent confirm = next(setting);
        assertEquals(PasswordConfirmActivity.class.getName(), confirm.getComponent().getClassName());

        // The test writes what a confirmed password would leave behind and then returns RESULT_OK,
        // so the switch reads the lock as on.
        LocalConfigManager.getInstance(app).setPassword("x");
        LocalConfigManager.getInstance(app).setPasswordProtectEnabled(true);
        shadowOf(setting).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(setting.findViewById(R.id.set_pwd_protect_switch).isSelected());

        // A click while the lock is on turns it off and clears the stored password.
        setting.findViewById(R.id.set_pwd_protect_switch).performClick();
        assertFalse(setting.findViewById(R.id.set_pwd_protect_switch).isSelected());
        assertFalse(LocalConfigManager.getInstance(app).isPasswordProtectEnabled());
        assertEquals("", LocalConfigManager.getInstance(app).getPassword());
    }

    @Test
    public void webViewScreenLoadsTheAskedPageUnderItsTitle() {
        WebViewActivity web = start(WebViewActivity.class, intent(WebViewActivity.class)
                .putExtra("URL", "file:///android_asset/help/html-en/help_FAQ.html").putExtra("title_center", R.string.faq_text));
        // The title comes from the resource id in title_center, and the page comes from the URL
        // extra.
        assertEquals(app.getString(R.string.faq_text), ((TextView) web.findViewById(R.id.title_center)).getText().toString());
        assertEquals("file:///android_asset/help/html-en/help_FAQ.html",
                shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }

    @Test
    public void countryScreenChangesTheRegion() {
        SplashCountrySelectActivity select = start(SplashCountrySelectActivity.class,
                intent(SplashCountrySelectActivity.class).putExtra("type", "Change"));
        idle();
        ListView list = (ListView) select.findViewById(R.id.city_list);
        // Rows are maps, and the one whose value is FR is searched for; france stays -1 if no row
        // has it.
        int france = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("FR".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("value"))) {
                france = i;
            }
        }
        list.performItemClick(null, france, france);
        select.findViewById(R.id.splash_country_select_complete).performClick();
        idle();
        // The change is confirmed in a dialog first.
        assertEquals("DE", RegionHelper.getCountryCode(app));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Only the positive button saves FR and finishes the screen.
        dialog.findViewById(R.id.dialog_positive).performClick();
        idle();
        assertEquals("FR", RegionHelper.getCountryCode(app));
        assertTrue(select.isFinishing());
    }

    @Test
    public void userExperienceAndGuideScreensClose() {
        UserExperienceActivity experience = start(UserExperienceActivity.class, intent(UserExperienceActivity.class));
        experience.findViewById(R.id.title_left_image).performClick();
        assertTrue(experience.isFinishing());

        // With isCanCanle set to true, the guide's back button closes it without starting another
        // screen.
        GuideActivity guide = start(GuideActivity.class, intent(GuideActivity.class).putExtra("isCanCanle", true));
        guide.findViewById(R.id.title_left_image).performClick();
        assertTrue(guide.isFinishing());
        assertNull(next(guide));
    }
}
