/*
 * Exercises the local settings page through a PadPageHost and reads back what the
 * LocalConfigManager singleton keeps. A row click posts a SettingEvent, and its bundle is passed
 * unchanged as the arguments of a CommonSpinnerFragment list page. The test then clicks a position
 * there and checks the stored value. The eventId, item_titles and item_selected_ids in that bundle
 * form the contract between a settings row and the list page. The default checks rely on the
 * stored settings starting at their defaults in each test.
 */
package com.mm.android.pad.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.pad.common.CommonSpinnerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The local settings: their stored values, how a row offers its choices, and a pick in the list kept. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingValuesTest {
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

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private UniLocalSettingFragment_pad open() {
        return host.show(new UniLocalSettingFragment_pad(), null);
    }

    /**
     * Holds the preselected positions from the latest request, so a test can check which choice
     * the list marked before the pick.
     */
    private ArrayList<Integer> offeredSelection;

    /** Clicks the row, then picks position in the list page that the row asks for; answers the request. */
    private Bundle pick(int rowId, int position) {
        UniLocalSettingFragment_pad page = open();
        page.getView().findViewById(rowId).performClick();
        // The row click only posts a "local_config_setting" event; nothing changes until the list
        // page reports a pick.
        Bundle request = ((SettingEvent) host.last("local_config_setting")).getBundle();
        // Copied from the request as the row built it, before the list page gets the same bundle.
        offeredSelection = new ArrayList<>(request.getIntegerArrayList("item_selected_ids"));
        CommonSpinnerFragment spinner = host.show(new CommonSpinnerFragment(), request);
        ListView list = (ListView) spinner.getView().findViewById(R.id.list);
        // With a null view, performItemClick passes only the position and id to the list's
        // listener; both are the chosen position.
        list.performItemClick(null, position, position);
        // Lets posted work from the pick run before the caller reads LocalConfigManager.
        PadPageHost.idle();
        return request;
    }

    @Test
    public void theValuesStartAtTheirDefaultsAndShowOnThePage() {
        View page = open().getView();
        // Defaults: PTZ step 5, then array entries 0, 1, 2 and 5 for capture mode, push time,
        // pre-playback time and denoise, with hard decoding off.
        assertEquals("5", text(page, R.id.setting_ptz_value));
        assertEquals(app.getResources().getStringArray(R.array.local_cfg_capture_mode)[0], text(page, R.id.setting_capture_mode_value));
        assertEquals(app.getResources().getStringArray(R.array.local_cfg_push_time)[1], text(page, R.id.setting_push_time_value));
        assertEquals(app.getResources().getStringArray(R.array.local_cfg_preplayback_time)[2], text(page, R.id.setting_preplayback_time_value));
        assertEquals(app.getResources().getStringArray(R.array.local_setting_deniose)[5], text(page, R.id.setting_denoise_value));
        assertFalse(page.findViewById(R.id.local_cfg_hard_decoding_checkbox).isSelected());
    }

    @Test
    public void thePtzStepIsOfferedFromOneToEightAndKeptAsThePickPlusOne() {
        // The step list is one-based: picking position 2 stores 2 + 1 = 3, and the stored 5 shows
        // as preselected position 5 - 1 = 4.
        Bundle request = pick(R.id.setting_ptz, 2);
        assertEquals(132, request.getInt("eventId"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), request.getStringArrayList("item_titles"));
        // The stored step 5 is the fifth choice.
        assertEquals(Arrays.asList(4), offeredSelection);
        assertTrue(request.getBoolean("fromLocalSetting"));
        assertEquals(3, config().getPtzStep());
        // The settings page shows the kept step when it comes back.
        assertEquals("3", text(open().getView(), R.id.setting_ptz_value));
    }

    @Test
    public void eachListSettingKeepsThePickedPosition() {
        // For these four rows the stored value is the picked position itself, with no offset.
        Bundle request = pick(R.id.setting_capture_mode, 2);
        assertEquals(134, request.getInt("eventId"));
        assertEquals(2, config().getCaptureMode());

        request = pick(R.id.setting_push_time, 3);
        assertEquals(136, request.getInt("eventId"));
        assertEquals(3, config().getPushTime());

        request = pick(R.id.setting_preplayback_time, 0);
        assertEquals(138, request.getInt("eventId"));
        assertEquals(0, config().getPrePlaybackTime());

        request = pick(R.id.setting_denoise, 1);
        assertEquals(139, request.getInt("eventId"));
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.local_setting_deniose)), request.getStringArrayList("item_titles"));
        assertEquals(1, config().getDenoise());

        // A freshly opened page reads the kept values back: capture mode shows entry 2 and denoise
        // shows entry 1.
        View page = open().getView();
        assertEquals(app.getResources().getStringArray(R.array.local_cfg_capture_mode)[2], text(page, R.id.setting_capture_mode_value));
        assertEquals(app.getResources().getStringArray(R.array.local_setting_deniose)[1], text(page, R.id.setting_denoise_value));
    }

    @Test
    public void hardDecodingIsKeptAtOnce() {
        View box = open().getView().findViewById(R.id.local_cfg_hard_decoding_checkbox);
        // Each click writes the setting at once, with no list page in between.
        box.performClick();
        assertTrue(config().isHardDecoding());
        box.performClick();
        assertFalse(config().isHardDecoding());
    }

    @Test
    public void valuesOutsideTheirRangeAreNotKept() {
        // Out-of-range writes are ignored rather than clamped: after 9, 0 and -1 the defaults 5
        // and 0 remain.
        config().setPtzStep(9);
        config().setPtzStep(0);
        config().setCaptureMode(-1);
        assertEquals(5, config().getPtzStep());
        assertEquals(0, config().getCaptureMode());
    }

    @Test
    public void thePushTipRowOpensTheTipAndItsMoreHelp() {
        open().getView().findViewById(R.id.setting_push_tip).performClick();
        // The row only posts an event, so the tip page is shown here directly, and its help row
        // posts an event of its own.
        assertTrue(host.last("android_push_tip") != null);
        MsgNotReceiverTipFragment_pad tip = host.show(new MsgNotReceiverTipFragment_pad(), null);
        tip.getView().findViewById(R.id.set_push_more_help_row).performClick();
        assertTrue(host.last("android_push_more_help") != null);
    }
}
