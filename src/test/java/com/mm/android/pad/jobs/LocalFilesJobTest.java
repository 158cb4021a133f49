/*
 * Seeds the external storage root with snapshot pictures and a small record file before the main
 * activity starts, then opens the local files page from the left menu and taps cells of its grids.
 * picture writes a real JPEG, record writes a byte layout that file play reads, and grid reaches
 * the grid of the tab fragment shown inside the page. In each test the files are written before
 * MainScreen.start, after storage is mounted and given free space in setUp.
 */
package com.mm.android.pad.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.localfile.ImageFragment_pad;
import com.mm.android.pad.localfile.LocalFileFragment_pad;
import com.mm.android.playpad.pfile.FilePlayFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The local files row lists the snapshots and videos the play pages wrote under the
 * app's storage (snapshot/, and a record with its picture in snapshot/video/); a snapshot opens
 * large, a video opens in file play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class LocalFilesJobTest {
    /**
     * The external storage directory; every path the helpers take is relative to it.
     */
    private File root;
    private MainScreen screen;

    @Before
    public void setUp() {
        MainScreen.freshStandIns();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Reports the storage root as having 1,048,576 blocks in all, with the same count free and
        // available.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 20, 1 << 20);
    }

    @After
    public void tearDown() {
        screen.finish();
    }

    private void picture(String path) throws IOException {
        File file = new File(root, path);
        // Creates snapshot/ or snapshot/video/ as needed.
        file.getParentFile().mkdirs();
        // A 64 by 36 bitmap of one colour, compressed to JPEG at quality 90, so the file decodes
        // as a real image.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A record as the live page's record button leaves it: one colour for two seconds. */
    private File record(String path, int color) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Header: the four ASCII bytes REC1, then the colour as a 4-byte int, then the length
            // in milliseconds (2000) as an 8-byte long.
            out.writeBytes("REC1");
            out.writeInt(color);
            out.writeLong(2000);
            // One frame per 40 ms: t runs 0, 40, … 1960, giving 50 frames of three bytes each
            // (red, green and blue taken from the ARGB colour), 150 bytes in all.
            for (int t = 0; t < 2000; t += 40) {
                out.write(new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color});
            }
        }
        return file;
    }

    private static GridView grid(LocalFileFragment_pad page, int id) {
        // The page shows its current tab as a child fragment in fragment_content, so the grid is
        // found in that tab's view.
        Fragment tab = page.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        return (GridView) tab.getView().findViewById(id);
    }

    private static void tapCell(GridView grid, int position) {
        // Waits out the half-second tap guard first, then clicks with the position as the id and
        // runs the looper.
        MainScreen.pause();
        // A fresh cell view is built only to pass to the click listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        MainScreen.idle();
    }

    @Test
    public void snapshotsAreListedAndOneOpensLarge() throws Exception {
        picture("snapshot/20240101100000.jpg");
        picture("snapshot/20240102100000.jpg");
        screen = MainScreen.start();
        LocalFileFragment_pad page = (LocalFileFragment_pad) screen.tapMenuRow(R.string.menu_title_local_file);

        // Switches to the photo tab before its grid is looked up.
        MainScreen.tap(page, R.id.tag_photo);
        GridView photos = grid(page, R.id.photo_grid);
        assertEquals(2, photos.getAdapter().getCount());
        // Cell 1 opens the pager on the same index, with all listed paths passed as arguments.
        tapCell(photos, 1);

        assertTrue(screen.left() instanceof ImageFragment_pad);
        ViewPager pager = (ViewPager) screen.left().getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Cell 1 holds the file whose name sorts first, so the list runs with the later name
        // first.
        assertEquals(new File(root, "snapshot/20240101100000.jpg").getPath(),
                screen.left().getArguments().getStringArrayList("paths").get(1));
    }

    @Test
    public void videoOpensInFilePlayAndPlays() throws Exception {
        // The record gets a picture with the same name stem beside it in snapshot/video/.
        picture("snapshot/video/20240103120000_ch5.jpg");
        File video = record("snapshot/video/20240103120000_ch5.dav", 0xFF2080C0);
        screen = MainScreen.start();
        LocalFileFragment_pad page = (LocalFileFragment_pad) screen.tapMenuRow(R.string.menu_title_local_file);

        GridView videos = grid(page, R.id.video_grid);
        assertEquals(1, videos.getAdapter().getCount());
        View cell = videos.getAdapter().getView(0, null, videos);
        // The cell shows the time taken from the name's first fourteen digits, with dashes and
        // colons; the _ch5 suffix is not shown.
        assertEquals("2024-01-03 12:00:00", ((TextView) cell.findViewById(R.id.video_text)).getText().toString());
        tapCell(videos, 0);

        assertTrue(screen.left() instanceof FilePlayFragment);
        // File play receives the record's path as its file_path argument.
        assertEquals(video.getPath(), screen.left().getArguments().getString("file_path"));
        PlayWindow window = MainScreen.playWindow(screen.left().getView());
        // Playback begins in the background; the check waits for it before reading the colour.
        MainScreen.until(() -> window.getCellPlayWindow(0).getLCPlayWindow().isPlaying());
        assertTrue(window.getCellPlayWindow(0).getLCPlayWindow().isPlaying());
        // The renderer draws the colour that the record's header carries, so the file itself was
        // read.
        assertEquals(0xFF2080C0, window.getCellPlayWindow(0).getLCPlayWindow().getColor());
    }
}
