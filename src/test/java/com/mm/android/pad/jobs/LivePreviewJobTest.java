package com.mm.android.pad.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicelist.DeviceListActivity_pad;
import com.mm.android.playpad.preview.camera.PreviewFragment;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The live preview page (and the channel picker as it starts it) opens a channel picked in the
 * channel picker into a window, playing from the simulated recorder 192.0.2.10; its controls work
 * on the playing window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LivePreviewJobTest {
    private MainScreen screen;
    /**
     * The recorder as the device store saved it; its device id is used to look up its channels.
     */
    private DeviceInfo nvr;

    @Before
    public void setUp() {
        MainScreen.freshStandIns();
        // Marks external storage mounted before the activity starts, for the snapshot test's
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Strategy 0 and four channels; saveDevice answers the stored copy, which carries the id
        // the store gave it.
        nvr = MainScreen.saveDevice(new DeviceInfo(), "Hall", "192.0.2.10", "admin123", 0, 4);
        screen = MainScreen.start();
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    /**
     * The tests take the left pane's page to be the live page from start on.
     */
    private PreviewFragment preview() {
        return (PreviewFragment) screen.left();
    }

    /**
     * Walks the page's view tree for the play window, then takes the cell at this index and its
     * renderer, which reports isPlaying and the colour it draws.
     */
    private LCOpenSDK_PlayWindow renderer(int window) {
        return MainScreen.playWindow(preview().getView()).getCellPlayWindow(window).getLCPlayWindow();
    }

    /** The picker as the page started it: Hall opened, its channel at row tapped; its pick goes back. */
    private void pick(ShadowActivity.IntentForResult started, int row) throws InterruptedException {
        // Built with the very intent the page started, so the picker sees the page's extras such
        // as type and source.
        DeviceListActivity_pad picker = Robolectric.buildActivity(DeviceListActivity_pad.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.device_list_listview);
        // Row 0 is the recorder, which opens to show its channels; row then picks one, so row 2 is
        // its second channel, as the favourite test checks against channels.get(1).
        MainScreen.tapRow(list, 0);
        MainScreen.tapRow(list, row);
        // A pick finishes the picker; its result code and intent are then delivered to the main
        // activity as if the picker had returned.
        assertTrue(picker.isFinishing());
        shadowOf(screen.activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Lets the page handle the result before the caller checks it.
        MainScreen.idle();
    }

    /** Taps the open image of a window and picks Hall's channel of row in the picker it starts. */
    private ShadowActivity.IntentForResult openWindow(int window, int row) throws InterruptedException {
        MainScreen.playWindow(preview().getView()).getCellPlayWindow(window).onControlClick(ControlType.Control_Open);
        MainScreen.idle();
        // Null when the control started nothing, which fails here rather than inside pick.
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertNotNull(started);
        pick(started, row);
        // Playback starts in the background, so the helper waits for the renderer within
        // MainScreen.until's limit.
        MainScreen.until(() -> renderer(window).isPlaying());
        return started;
    }

    @Test
    public void addChannelOfTheLivePageStartsTheChannelPicker() {
        ViewGroup title = (ViewGroup) preview().getView().findViewById(R.id.title);
        // Child 2 of the title bar is the add-channel control.
        MainScreen.tap(title.getChildAt(2));

        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity_pad.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("multiopen", started.intent.getStringExtra("type"));
        assertEquals("live", started.intent.getStringExtra("source"));
        // No window plays yet, so the page passes an empty list of open channels.
        assertTrue(started.intent.getIntegerArrayListExtra("openChannels").isEmpty());
    }

    @Test
    public void channelPickedForAWindowPlaysFromTheRecorder() throws Exception {
        ShadowActivity.IntentForResult started = openWindow(0, 2);
        // A single window's open control asks the picker for one channel, unlike the title's
        // multiopen.
        assertEquals("singleopen", started.intent.getStringExtra("type"));
        assertTrue(renderer(0).isPlaying());
        // The renderer's colour leaves IDLE_COLOR once it draws the recorder's stream.
        assertNotEquals(LCOpenSDK_PlayWindow.IDLE_COLOR, renderer(0).getColor());

        // Another channel of the recorder, in the second window, plays in another colour.
        MainScreen.playWindow(preview().getView()).selectWindow(1);
        // Row 3 is another channel, and the colour differs per channel, so the two windows show
        // distinct streams.
        openWindow(1, 3);
        assertTrue(renderer(1).isPlaying());
        assertNotEquals(renderer(0).getColor(), renderer(1).getColor());
    }

    @Test
    public void snapshotOfThePlayingWindowIsWritten() throws Exception {
        openWindow(0, 2);

        MainScreen.tap(preview(), R.id.capture_btn);
        String done = screen.activity.getString(R.string.play_capture_success);
        // Capture finishes in the background; the success toast signals that the file is written.
        MainScreen.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        File folder = new File(Environment.getExternalStorageDirectory(), "snapshot");
        // Only .jpg names count, so other files in the folder do not change the count.
        File[] pictures = folder.listFiles(f -> f.getName().endsWith(".jpg"));
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    @Test
    public void playingChannelIsAddedToAFavoriteGroup() throws Exception {
        FavoriteGroup front = new FavoriteGroup();
        front.setName("Front");
        // Saved before the page opens, so the popup lists this group as its only row.
        FavoriteManager.getInstance().saveGroup(front);
        openWindow(0, 2);

        MainScreen.tap(preview(), R.id.favorite_btn);
        ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.favorite_list);
        assertEquals(1, groups.getAdapter().getCount());
        MainScreen.tapRow(groups, 0);

        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(nvr.getDeviceId());
        // Read back from the manager rather than the page, so the check covers what was stored.
        FavoriteGroup saved = FavoriteManager.getInstance().getFavoriteGroups(null, "").get(0);
        assertEquals("Front", saved.getName());
        // The map's keys are channel ids; picker row 2 put the recorder's second channel (index 1)
        // in the group.
        assertEquals(Collections.singleton(channels.get(1).getId()), saved.getChannelMap().keySet());
    }

    @Test
    public void livePageClosesWithThePtzBarOpen() throws Exception {
        openWindow(0, 2);
        MainScreen.tap(preview(), R.id.ptz_btn);
        assertEquals(android.view.View.VISIBLE, preview().getView().findViewById(R.id.bottom_ptz_control_view).getVisibility());

        // Ends the activity while the PTZ bar is shown; tearDown's finish then skips the destroy,
        // the activity already being destroyed.
        screen.finish();
        assertTrue(screen.activity.isDestroyed());
    }
}
