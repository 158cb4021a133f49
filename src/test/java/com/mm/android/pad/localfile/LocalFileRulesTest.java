/*
 * Tests how the tablet's local file page lists, opens, deletes and exports snapshots and
 * recordings written onto Robolectric's mounted external storage. Each test lays out real files
 * with picture and record, adds the page to a bare FragmentActivity through openPage, and drives
 * its grids by calling adapters and listeners directly. Outcomes are read from the disk, from the
 * EventBus events this instance collects, from the latest dialog and from the latest toast. The
 * main looper only runs when idle or waitFor is called, so each step that posts work must be
 * followed by one of them. The bus registration made in setUp is undone in tearDown so no later
 * test instance receives events meant for this one.
 */
package com.mm.android.pad.localfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicelist.BundleEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The local file pages on files laid out as the play pages write them: snapshots (.jpg) in
 * snapshot/, snapshot/door/ and snapshot/alarmbox/; records (.dav, or a copied .mp4) beside a
 * picture of the same name in the video/ folder under each; thumbnails in .thumb/; exports in
 * snapshot/mp4/.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileRulesTest {
    /**
     * The external storage directory of the emulated device; every path the tests pass to picture,
     * record and file is relative to it.
     */
    private File root;
    private FragmentActivity activity;
    /**
     * Every BaseEvent posted on the default bus during one test, in posting order; lastBundle
     * reads it from the end.
     */
    private final List<BaseEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Storage is marked mounted before its directory is read. ShadowStatFs then reports 1 <<
        // 20 (1048576) total, free and available blocks for root, so any free space query on it
        // has stats to return.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 20, 1 << 20);
        // Registered before the activity and page exist, so no event they post is lost.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default bus delivers events to subscribers of their supertypes, so BundleEvent and
     * ActionRouter2 posts land here too and lastBundle can find them.
     */
    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    // ------------------------------------------------------------------ files

    private File picture(String path) throws IOException {
        // Writes a decodable 64x36 solid-colour JPEG at quality 90, so the page can read it and
        // build a thumbnail. mkdirs creates the whole folder chain, such as snapshot/door/video/.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Fills the file with bytes that depend on index and path length, so records at different
     * paths differ and the export tests can compare contents. Example: "snapshot/video/" plus a
     * 14-digit name plus ".dav" is 33 characters, so byte 0 is 33 and byte 1 is 40; values past
     * 255 wrap in the byte cast.
     */
    private File record(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + path.length());
        }
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Only builds the path and creates nothing; the tests use it for existence and length checks.
     */
    private File file(String path) {
        return new File(root, path);
    }

    // ------------------------------------------------------------------ page

    private void idle() {
        // Runs only the tasks that are due now; delayed posts need idleFor instead, as the export
        // tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each round (about 5
     * seconds), so work on other threads can finish and post back. The final assert fails with the
     * given message if the condition still does not hold.
     */
    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * commitNow attaches the page at once; the idle that follows runs whatever its creation posted
     * to the main looper before the grids are read.
     */
    private LocalFileFragment_pad openPage() {
        LocalFileFragment_pad page = new LocalFileFragment_pad();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T gridPage(LocalFileFragment_pad page) {
        // The tab's page is the child fragment in fragment_content. The unchecked cast takes
        // whatever type the caller expects, so a mismatch shows up only where the result is used.
        return (T) page.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The grid of the tab on show, laid out so its cells exist. */
    private GridView grid(LocalFileFragment_pad page, int id) {
        // A detached grid has no child views until it is measured and laid out. Fixing it at
        // 1200x800 makes the cells exist, which tap and longPress need for getChildAt. Callers
        // fetch the grid again after a change so the cells match the current data.
        GridView grid = (GridView) gridPage(page).getView().findViewById(id);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1200, 800);
        return grid;
    }

    private String title(GridView grid, int position) {
        // Builds a fresh cell from the adapter instead of a laid-out child, so any position can be
        // read, even one off screen.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.video_text)).getText().toString();
    }

    private void tap(GridView grid, int position) {
        // The position is passed as the item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private void longPress(GridView grid, int position) {
        // Calls the long-click listener itself rather than simulating a touch; the cell must
        // already exist, which grid ensures.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /** An action of the video grid's select-mode menu. */
    private View menu(LocalFileFragment_pad page, int id) {
        // The cast to BaseVideoFragment_pad makes this valid only while the video tab is on show
        // and its select-mode popup has been built.
        return ((BaseVideoFragment_pad) gridPage(page)).menuPopup.getContentView().findViewById(id);
    }

    /**
     * Returns the bundle of the newest event of the given type, or null if none arrived. Any match
     * that is not a BundleEvent is cast to ActionRouter2, so only those two types may be asked
     * for.
     */
    private Bundle lastBundle(Class<? extends BaseEvent> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return events.get(i) instanceof BundleEvent ? ((BundleEvent) events.get(i)).getBundle()
                        : ((ActionRouter2) events.get(i)).getBundle();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void videosPairPictureWithRecordAndOpenTheRecordInFilePlay() throws Exception {
        picture("snapshot/video/20240101120000.jpg");
        record("snapshot/video/20240101120000.dav", 100);
        record("snapshot/video/20240101120000.mp4", 100);
        picture("snapshot/video/20240102120000.jpg");
        record("snapshot/video/20240102120000.mp4", 100);
        picture("snapshot/door/video/20240103120000.jpg");
        record("snapshot/door/video/20240103120000.dav", 100);
        // This record has no picture beside it.
        record("snapshot/video/20240104120000.dav", 100);
        // A snapshot directly in snapshot/, not in a video folder.
        picture("snapshot/20240105120000.jpg");

        LocalFileFragment_pad page = openPage();
        GridView grid = grid(page, R.id.video_grid);
        // A picture lists its record; a record without a picture and a snapshot are not videos.
        assertEquals(3, grid.getAdapter().getCount());
        // Rows are newest first by file name and mix the snapshot/ and snapshot/door/ video
        // folders; the name is shown as a formatted date and time.
        assertEquals("2024-01-03 12:00:00", title(grid, 0));
        assertEquals("2024-01-02 12:00:00", title(grid, 1));
        assertEquals("2024-01-01 12:00:00", title(grid, 2));
        // Thumbnails go to the .thumb folder of the snapshot folder that holds the video folder,
        // not under video/.
        assertTrue(file("snapshot/door/.thumb/20240103120000.jpg").exists());
        assertTrue(file("snapshot/.thumb/20240101120000.jpg").exists());

        // The .dav is played when there is one, else the .mp4.
        tap(grid, 0);
        // A play request is a BundleEvent carrying the file_play action in seria_param and the
        // path in string_param.
        Bundle open = lastBundle(BundleEvent.class);
        assertEquals(DeviceMainNavigator.DeviceAction.file_play, open.getSerializable("seria_param"));
        assertEquals(file("snapshot/door/video/20240103120000.dav").getPath(), open.getString("string_param"));
        tap(grid, 1);
        // The middle video has only an .mp4, so that is what is played.
        assertEquals(file("snapshot/video/20240102120000.mp4").getPath(), lastBundle(BundleEvent.class).getString("string_param"));
        tap(grid, 2);
        // The oldest has both a .dav and an .mp4; the .dav wins.
        assertEquals(file("snapshot/video/20240101120000.dav").getPath(), lastBundle(BundleEvent.class).getString("string_param"));
    }

    @Test
    public void snapshotsOfTheThreeFoldersListAndOpenLarge() throws Exception {
        picture("snapshot/20240101100000.jpg");
        picture("snapshot/door/20240103100000.jpg");
        picture("snapshot/alarmbox/20240102100000.jpg");
        // A picture in a video folder is a video thumbnail, so it is not listed as a snapshot, and
        // neither is notes.txt; three rows remain.
        picture("snapshot/video/20240109100000.jpg");
        record("snapshot/notes.txt", 10);

        LocalFileFragment_pad page = openPage();
        page.getView().findViewById(R.id.tag_photo).performClick();
        idle();
        GridView grid = grid(page, R.id.photo_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Building the cell of row 0, the newest (the door snapshot), is what writes its
        // thumbnail.
        grid.getAdapter().getView(0, null, grid);
        assertTrue(file("snapshot/door/.thumb/20240103100000.jpg").exists());

        // Row 1 is the alarmbox snapshot. The event carries its index plus every path in grid
        // order, newest first, so the viewer can page through all of them.
        tap(grid, 1);
        Bundle open = lastBundle(ActionRouter2.class);
        // lastBundle returns only the bundle, so the action is read from the last event itself.
        assertEquals("device_manager_2page_action", ((ActionRouter2) events.get(events.size() - 1)).getAction());
        assertEquals("person_center_localfile_image_flag", open.getString("device_manager_2page_flag_key"));
        assertEquals(1, open.getInt("index"));
        assertEquals(Arrays.asList(file("snapshot/door/20240103100000.jpg").getPath(),
                file("snapshot/alarmbox/20240102100000.jpg").getPath(),
                file("snapshot/20240101100000.jpg").getPath()), open.getStringArrayList("paths"));

        // As the main activity shows it (the list page kept on the back stack): the viewer pages
        // through all, starting at the one tapped.
        ImageFragment_pad viewer = new ImageFragment_pad();
        viewer.setArguments(open);
        // Added with addToBackStack so the list page stays behind the viewer.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, viewer)
                .addToBackStack(null).commit();
        idle();
        ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void deleteRemovesEachPictureWithItsRecordOnly() throws Exception {
        picture("snapshot/video/20240101120000.jpg");
        record("snapshot/video/20240101120000.dav", 100);
        picture("snapshot/video/20240102120000.jpg");
        record("snapshot/video/20240102120000.mp4", 100);
        picture("snapshot/video/20240103120000.jpg");
        record("snapshot/video/20240103120000.dav", 100);

        LocalFileFragment_pad page = openPage();
        GridView grid = grid(page, R.id.video_grid);
        // Position 2 is the oldest video; the long press enters select mode with it selected.
        longPress(grid, 2);
        // The grid is laid out again before the next tap so getChildAt returns cells of the
        // current layout.
        grid = grid(page, R.id.video_grid);
        // Position 1, the middle video, joins the selection; the newest stays unselected.
        tap(grid, 1);
        menu(page, R.id.localfile_manage_delete).performClick();
        // The delete asks for confirmation; its positive button starts the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor("deleted", () -> !file("snapshot/video/20240102120000.jpg").exists()
                && grid(page, R.id.video_grid).getAdapter().getCount() == 1);

        // Both selected videos lose their picture and record, whether .dav or .mp4, while the
        // unselected pair stays.
        assertFalse(file("snapshot/video/20240101120000.jpg").exists());
        assertFalse(file("snapshot/video/20240101120000.dav").exists());
        assertFalse(file("snapshot/video/20240102120000.mp4").exists());
        assertTrue(file("snapshot/video/20240103120000.jpg").exists());
        assertTrue(file("snapshot/video/20240103120000.dav").exists());
    }

    @Test
    public void backLeavesSelectModeFirst() throws Exception {
        picture("snapshot/video/20240101120000.jpg");
        record("snapshot/video/20240101120000.dav", 100);

        LocalFileFragment_pad page = openPage();
        longPress(grid(page, R.id.video_grid), 0);
        // cancel_text shows only while select mode is on.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.cancel_text).getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // false: the page took the key (the activity shows no exit question).
        assertFalse(page.onBackKey(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, page.getView().findViewById(R.id.cancel_text).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.title_back).getVisibility());
        // With select mode left, the page returns true and lets the key through.
        assertTrue(page.onBackKey(KeyEvent.KEYCODE_BACK, back));
    }

    /** Selects the videos in this order and exports them. */
    private LocalFileFragment_pad export(int... positions) throws Exception {
        // The first position is selected by long press, which starts select mode; each later one
        // by tap. Export runs in this selection order, which the failure tests rely on. Nothing is
        // awaited here.
        LocalFileFragment_pad page = openPage();
        longPress(grid(page, R.id.video_grid), positions[0]);
        for (int i = 1; i < positions.length; i++) {
            tap(grid(page, R.id.video_grid), positions[i]);
        }
        menu(page, R.id.localfile_manage_export).performClick();
        return page;
    }

    @Test
    public void exportConvertsRecordsAndCopiesMp4IntoTheExportFolder() throws Exception {
        // A 300000-byte .dav and a 5000-byte .mp4, so each output can be told apart by its length.
        picture("snapshot/video/20240101120000.jpg");
        File dav = record("snapshot/video/20240101120000.dav", 300000);
        picture("snapshot/video/20240102120000.jpg");
        File mp4 = record("snapshot/video/20240102120000.mp4", 5000);

        // Position 1 is the older video (the .dav), so it is selected and exported first.
        export(1, 0);
        // The output name is the picture's name with .mp4, whatever the source extension.
        waitFor("exported", () -> file("snapshot/mp4/20240101120000.mp4").length() == 300000
                && file("snapshot/mp4/20240102120000.mp4").length() == 5000);
        // The progress dialog stays up after the copy, so its bar can be read at 100.
        waitFor("progress at the end", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress() == 100;
        });
        assertEquals("Exporting 100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress)).getText().toString());
        // In this setup the "converted" .dav comes out byte for byte equal to its source.
        assertArrayEquals(Files.readAllBytes(dav.toPath()), Files.readAllBytes(file("snapshot/mp4/20240101120000.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), Files.readAllBytes(file("snapshot/mp4/20240102120000.mp4").toPath()));

        // The result shows after 100% has been on screen for a moment.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Advancing the main looper three seconds runs the delayed post that shows the result and
        // closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Export finished: 2 of 2 files exported.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedLastFileEndsTheExportAtOnceWithTheCount() throws Exception {
        picture("snapshot/video/20240101120000.jpg");
        record("snapshot/video/20240101120000.dav", 4000);
        picture("snapshot/video/20240102120000.jpg");
        record("snapshot/video/20240102120000.dav", 4000);
        picture("snapshot/video/20240103120000.jpg");
        record("snapshot/video/20240103120000.mp4", 4000);
        // The copy of the third file cannot be written.
        file("snapshot/mp4/20240103120000.mp4").mkdirs();

        // Positions 2, 1, 0 are oldest to newest, so the newest (.mp4) video, whose target is a
        // folder, is exported last.
        export(2, 1, 0);
        waitFor("result", () -> ShadowToast.getTextOfLatestToast() != null);
        // The count appears without waiting out the three-second pause seen in the full success
        // case.
        assertEquals("Export finished: 2 of 3 files exported.", ShadowToast.getTextOfLatestToast());
        assertTrue(file("snapshot/mp4/20240101120000.mp4").isFile());
        assertTrue(file("snapshot/mp4/20240102120000.mp4").isFile());
    }

    @Test
    public void aRecordThatCannotBeConvertedIsCountedAndReported() throws Exception {
        picture("snapshot/video/20240101120000.jpg");
        record("snapshot/video/20240101120000.dav", 4000);
        picture("snapshot/video/20240102120000.jpg");
        record("snapshot/video/20240102120000.dav", 4000);
        // A folder already sits where the second .dav's output would be written.
        file("snapshot/mp4/20240102120000.mp4").mkdirs();

        // Position 0 is the newest video, the one that cannot be written, so here the failure
        // comes first and the older one still exports.
        export(0, 1);
        waitFor("exported", () -> file("snapshot/mp4/20240101120000.mp4").isFile());
        // The result is shown after a delayed post, so three seconds are run before polling for
        // the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("result", () -> ShadowToast.getTextOfLatestToast() != null);
        // A partial failure adds a second line after "\r\n" to the count.
        assertEquals("Export finished: 1 of 2 files exported.\r\nSome files could not be exported.",
                ShadowToast.getTextOfLatestToast());
    }
}
