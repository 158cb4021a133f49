/*
 * Shows each settings page in a PadPageHost, with the country preset to "DE", and checks the
 * events or intents that its rows produce. Those are ActionRouter2 events carrying a third-pane
 * flag, SettingEvent events that open child pages, and a started scanner activity. The reset case
 * passes a scanned text to the page, then waits in real time for the success toast and reads the
 * code recorded by the server from CloudServer.reset(). A region change goes through the country
 * list, its complete button and a confirm dialog.
 */
package com.mm.android.pad.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.server.CloudServer;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.common.WebViewFragment_pad;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The settings page and its menu, the region change, about and its pages, and the reset by QR code. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private Application app;
    private PadPageHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved before any page is shown, so every page reads DE; the first test then switches to
        // US to check that the account row is hidden.
        RegionHelper.saveCountry(app, "DE");
        host = new PadPageHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads the third-pane flag from the latest event with that action; a missing event or one of
     * another type fails here.
     */
    private String flag(String action) {
        return ((ActionRouter2) host.last(action)).getBundle().getString("device_manager_3page_flag_key");
    }

    @Test
    public void theSettingsPageOpensItsPagesInTheRightPane() {
        View page = host.show(new UniSettingFragment_pad(), null).getView();
        // Showing the page alone posts an empty-flag route, so the right pane starts empty before
        // any row is clicked.
        assertEquals("person_center_empty_flag", flag("device_manager_3page_action"));
        page.findViewById(R.id.set_account_row).performClick();
        assertEquals("person_center_login_empty_flag", flag("device_manager_3page_action"));
        page.findViewById(R.id.set_setting_row).performClick();
        assertNotNull(host.last("display_child_setting_ui"));
        page.findViewById(R.id.set_help_row).performClick();
        assertNotNull(host.last("display_help_ui"));
        page.findViewById(R.id.set_about_row).performClick();
        assertNotNull(host.last("diaplay_about_ui"));

        RegionHelper.saveCountry(app, "US");
        page = host.show(new UniSettingFragment_pad(), null).getView();
        assertEquals(View.GONE, page.findViewById(R.id.set_account_row).getVisibility());
    }

    @Test
    public void theSettingsMenuOpensLocalSettingsLockAndRegion() {
        View page = host.show(new UniSettingChildFragment_pad(), null).getView();
        page.findViewById(R.id.local_config).performClick();
        assertNotNull(host.last("display_local_config"));
        page.findViewById(R.id.pwd_protect).performClick();
        assertNotNull(host.last("display_pwd_protect"));
        page.findViewById(R.id.country_select_change).performClick();
        // The region row opens country selection in "Change" mode, the same type that the region
        // change test passes as arguments.
        assertEquals("Change", ((SettingEvent) host.last("display_change_country")).getBundle().getString("type"));
    }

    @Test
    public void aScannedResetCodeIsSentToTheResetService() throws InterruptedException {
        CloudServer server = CloudServer.reset();
        // Granting the camera permission beforehand lets the reset row start the scanner activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UniSettingChildFragment_pad page = host.show(new UniSettingChildFragment_pad(), null);
        page.getView().findViewById(R.id.reset_pwd).performClick();
        Intent scan = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(CaptureActivity_pad.class.getName(), scan.getComponent().getClassName());
        assertEquals("resetPwd", scan.getStringExtra("type"));

        // The main activity hands the scanner's answer to the right pane page.
        page.onActivityResult(124, Activity.RESULT_OK, new Intent().putExtra("result", "6A0000IPC0002,118822"));
        // The reset request completes asynchronously, so the test polls up to 500 rounds of 10 ms,
        // idling the looper each round so that the toast can be posted.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            PadPageHost.idle();
        }
        assertEquals(app.getString(R.string.more_reset_request_success), ShadowToast.getTextOfLatestToast());
        // The server keys the code as "reset:" plus the scanned text before the comma, lowercased.
        assertNotNull(server.lastValidCode("reset:6a0000ipc0002"));
    }

    @Test
    public void aChangedRegionIsKeptAndTheMenuToldToReload() {
        Bundle change = new Bundle();
        change.putString("type", "Change");
        View page = host.show(new SplashCountrySelectFragment_pad<>(), change).getView();
        ListView list = (ListView) page.findViewById(R.id.city_list);
        // Finds IT by each map's "value" entry rather than by a fixed position in the list.
        int italy = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("IT".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("value"))) {
                italy = i;
            }
        }
        list.performItemClick(null, italy, italy);
        page.findViewById(R.id.splash_country_select_complete).performClick();
        // Complete shows a confirm dialog; the country is stored and the route event posted only
        // after its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        PadPageHost.idle();
        assertEquals("IT", RegionHelper.getCountryCode(app));
        assertNotNull(host.last("change_country_action"));
    }

    @Test
    public void aboutOpensTheDeclarationAndTheDataProtectionGuide() {
        View page = host.show(new UniAboutFragment_pad(), null).getView();
        assertTrue(((TextView) page.findViewById(R.id.version)).getText().toString().startsWith(app.getString(R.string.help_version_code)));
        assertEquals(View.GONE, page.findViewById(R.id.user_experience).getVisibility());

        // Both rows post the same action, so each bundle is read right after its own click, before
        // the next click makes a newer event the latest.
        page.findViewById(R.id.user_protect_guide).performClick();
        Bundle guide = ((ActionRouter2) host.last("device_manager_3page_action")).getBundle();
        assertEquals("file:///android_asset/declare/Data_Protection_Guideline.html", guide.getString("URL"));
        page.findViewById(R.id.declare).performClick();
        Bundle declare = ((ActionRouter2) host.last("device_manager_3page_action")).getBundle();
        assertEquals("person_center_webview_flag", declare.getString("device_manager_3page_flag_key"));
        assertEquals("file:///android_asset/help/html-en/help_declare.html", declare.getString("URL"));

        // Reusing the declare bundle as arguments shows that the route bundle alone sets the web
        // page's title and the URL it loads.
        View web = host.show(new WebViewFragment_pad(), declare).getView();
        assertEquals(app.getString(R.string.help_declare), ((TextView) web.findViewById(R.id.title_center)).getText().toString());
        assertEquals("file:///android_asset/help/html-en/help_declare.html",
                shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
    }
}
