/*
 * Runs the whole pad screen through MainScreen against the alarm box, and after each action reads
 * the box back over INetSDK as well as checking the screen. setUp writes a known CommGlobal config
 * to the box and clears the cached parts. Each test then opens the alarm box page through openBox,
 * which also sets screen for tearDown. It acts on the page and waits with MainScreen.until for
 * both the box and the shown text to change. Cells are rebound through the grid adapter on every
 * read, so they show current data.
 */
package com.mm.android.pad.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.alarmboxcontrol.AlarmBoxFragment_pad;
import com.mm.android.pad.alarmboxcontrol.BoxModeSettingFragment_pad;
import com.mm.android.pad.alarmboxcontrol.PartEditFragment_pad;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The alarm box row shows the simulated box 192.0.2.13 (seven parts on inputs 0-6) with
 * its state; a state picked in its popup arms the box, a part is renamed in its edit page, and the
 * scene settings write the scenes' inputs to the box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class AlarmBoxJobTest {
    private static final String BOX = "192.0.2.13";
    /**
     * The seven alarm inputs, 0 to 6, one per part.
     */
    private static final int[] ALL = {0, 1, 2, 3, 4, 5, 6};
    /**
     * Set by openBox, which every test calls first; tearDown finishes it.
     */
    private MainScreen screen;

    @Before
    public void setUp() {
        MainScreen.freshStandIns();
        // the parts read from boxes are kept while the app runs: none from another test
        AlarmDataManager.getInstance().removeBySn(BOX);
        MainScreen.saveDevice(new AlarmBoxSource(), "Box", BOX, "box12345", 2, 0);
        // CommGlobal with room for three scenes. Home and Away each list all seven inputs, while
        // the custom scene gets only its name and no inputs.
        CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(3);
        int[] names = {SceneMode.HOME.scene, SceneMode.OUTSIDE.scene, SceneMode.CUSTOM.scene};
        for (int i = 0; i < 2; i++) {
            info.stuScense[i].emName = names[i];
            System.arraycopy(ALL, 0, info.stuScense[i].pnAlarmInChannels, 0, ALL.length);
            info.stuScense[i].nAlarmInChannelsCount = ALL.length;
        }
        info.stuScense[2].emName = names[2];
        // The box starts disarmed with Home as its current scene, so each test opens on
        // "Disarmed".
        info.bEnable = false;
        info.emCurrentScene = SceneMode.HOME.scene;
        long handle = MainScreen.deviceSession(BOX, "box12345");
        // If the config write fails, the test stops here; the session is logged out right after.
        assertTrue(INetSDK.SetNewDevConfig(handle, "CommGlobal", -1, info, null, null, 5000));
        INetSDK.Logout(handle);
    }

    @After
    public void tearDown() {
        screen.finish();
        AlarmDataManager.getInstance().removeBySn(BOX);
    }

    /** What the box itself now keeps. */
    private static CFG_COMMGLOBAL_INFO box() {
        long handle = MainScreen.deviceSession(BOX, "box12345");
        // Sized for three scenes, matching what setUp wrote.
        CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(3);
        assertTrue(INetSDK.GetNewDevConfig(handle, "CommGlobal", -1, info, null, 5000));
        INetSDK.Logout(handle);
        return info;
    }

    /** The alarm input config the box keeps for this input. */
    private static CFG_ALARMIN_INFO alarmIn(int channel) {
        long handle = MainScreen.deviceSession(BOX, "box12345");
        CFG_ALARMIN_INFO info = new CFG_ALARMIN_INFO();
        assertTrue(INetSDK.GetNewDevConfig(handle, "Alarm", channel, info, null, 5000));
        INetSDK.Logout(handle);
        return info;
    }

    private static int[] inputs(CFG_COMMGLOBAL_INFO info, SceneMode mode) {
        for (int i = 0; i < info.stuScense.length; i++) {
            if (info.stuScense[i].emName == mode.scene) {
                // Only the first nRetAlarmInChannelsCount entries are kept, the count the read
                // reports. After Home is saved without input 1, the copy is {0, 2, 3, 4, 5, 6}, of
                // length 6.
                return Arrays.copyOf(info.stuScense[i].pnAlarmInChannels, info.stuScense[i].nRetAlarmInChannelsCount);
            }
        }
        // A scene the box does not list gives null, which Arrays.equals with a non-null array
        // never matches, so until keeps waiting.
        return null;
    }

    /** Taps the alarm box row and waits until the box's state and parts are shown. */
    private AlarmBoxFragment_pad openBox() throws InterruptedException {
        screen = MainScreen.start();
        AlarmBoxFragment_pad page = (AlarmBoxFragment_pad) screen.tapMenuRow(R.string.menu_title_alarm_box);
        settle(page);
        return page;
    }

    private static void settle(AlarmBoxFragment_pad page) throws InterruptedException {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.refresh_layout);
        // The page is ready once the grid has at least one part and the refresh spinner has
        // stopped.
        MainScreen.until(() -> grid(page).getAdapter().getItemCount() > 0 && !refresh.isRefreshing());
    }

    private static RecyclerView grid(AlarmBoxFragment_pad page) {
        return (RecyclerView) page.getView().findViewById(R.id.recyclerView_grid);
    }

    private static String state(AlarmBoxFragment_pad page) {
        return ((TextView) page.getView().findViewById(R.id.state_text)).getText().toString();
    }

    /** The cell of a part, as the grid shows it. */
    private static View cell(AlarmBoxFragment_pad page, int position) {
        RecyclerView grid = grid(page);
        // Creating and binding a holder through the adapter gives a view for any position, laid
        // out or not, filled with the adapter's current data.
        RecyclerView.ViewHolder holder = grid.getAdapter().onCreateViewHolder(grid, grid.getAdapter().getItemViewType(position));
        grid.getAdapter().onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Opens the state popup by a tap on the state and taps one of its choices. */
    private static void choose(AlarmBoxFragment_pad page, int choice) {
        MainScreen.tap(page, R.id.state_text);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The state popup's content view holds one view per choice, looked up by id.
        MainScreen.tap(popup.getContentView().findViewById(choice));
    }

    @Test
    public void boxListsItsPartsAndIsArmedAndDisarmedFromItsState() throws Exception {
        AlarmBoxFragment_pad page = openBox();
        assertEquals(7, grid(page).getAdapter().getItemCount());
        assertEquals("Disarmed", state(page));

        choose(page, R.id.alarmbox_mode_type_goout);
        // Waits for both the box and the text, as either may change after the tap returns.
        MainScreen.until(() -> box().bEnable && "Away".equals(state(page)));
        assertTrue(box().bEnable);
        // Choosing go-out arms the box in the OUTSIDE scene.
        assertEquals(SceneMode.OUTSIDE.scene, box().emCurrentScene);
        assertEquals("Away", state(page));

        choose(page, R.id.alarmbox_mode_type_disarm);
        MainScreen.until(() -> !box().bEnable && "Disarmed".equals(state(page)));
        assertFalse(box().bEnable);
        assertEquals("Disarmed", state(page));
    }

    @Test
    public void partRenamedInItsEditPageIsKeptAndShown() throws Exception {
        AlarmBoxFragment_pad page = openBox();
        // Position 1 is read before the tap, so its shown name can be matched with the part handed
        // to the edit page.
        View cell = cell(page, 1);
        String shown = ((TextView) cell.findViewById(R.id.location_text)).getText().toString();
        MainScreen.tap(cell);
        assertTrue(screen.right() instanceof PartEditFragment_pad);
        // The edit page receives the part as a Serializable argument under "alarmPartInfo".
        AlarmItem part = (AlarmItem) screen.right().getArguments().getSerializable("alarmPartInfo");
        assertEquals(shown, part.getName());

        ((EditText) screen.right().getView().findViewById(R.id.part_edit_name)).setText("Back door");
        MainScreen.tap(screen.right(), R.id.title_right_image);

        // The new name is kept in AlarmDataManager under the box's serial and the part's alarm
        // channel, and a freshly bound cell shows it.
        assertEquals("Back door", AlarmDataManager.getInstance().getAlarmItem(BOX, part.getAlarmChannel()).getName());
        assertEquals("Back door", ((TextView) cell(page, 1).findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void sirenEditPageShowsItsBellOffAndATapTurnsTheBellOnInTheBox() throws Exception {
        AlarmBoxFragment_pad page = openBox();
        // The part on input 2 is found by scanning positions from 0 for the name the grid shows;
        // the loop relies on that name being shown somewhere.
        String name = AlarmDataManager.getInstance().getAlarmItem(BOX, 2).getName();
        int position = 0;
        while (!name.equals(((TextView) cell(page, position).findViewById(R.id.location_text)).getText().toString())) {
            position++;
        }
        MainScreen.tap(cell(page, position));
        assertTrue(screen.right() instanceof PartEditFragment_pad);
        AlarmItem siren = (AlarmItem) screen.right().getArguments().getSerializable("alarmPartInfo");
        assertEquals(5, siren.getType());
        View bell = screen.right().getView().findViewById(R.id.part_edit_alarm_enable);
        assertFalse(bell.isSelected());

        MainScreen.tap(bell);
        // Tapping the bell writes the Alarm config of input 2, and the test waits for the box's
        // bAlarmBellEn and the selected bell together.
        MainScreen.until(() -> alarmIn(2).stuEventHandler.bAlarmBellEn && bell.isSelected());
        assertTrue(alarmIn(2).stuEventHandler.bAlarmBellEn);
        assertTrue(bell.isSelected());
    }

    @Test
    public void sceneSettingsWriteTheScenesInputsToTheBox() throws Exception {
        AlarmBoxFragment_pad page = openBox();
        choose(page, R.id.alarmbox_mode_type_setting);
        assertTrue(screen.right() instanceof BoxModeSettingFragment_pad);
        BoxModeSettingFragment_pad settings = (BoxModeSettingFragment_pad) screen.right();
        // The list view may not exist yet, hence the null check; it is ready once all seven parts
        // are listed.
        MainScreen.until(() -> rows(settings) != null && rows(settings).getAdapter().getCount() == 7);

        // Home without the infrared part (input 1), saved.
        MainScreen.tap(rows(settings).getAdapter().getView(1, null, rows(settings)));
        MainScreen.tap(settings, R.id.title_right_image);
        MainScreen.until(() -> Arrays.equals(new int[]{0, 2, 3, 4, 5, 6}, inputs(box(), SceneMode.HOME)));

        assertArrayEquals(new int[]{0, 2, 3, 4, 5, 6}, inputs(box(), SceneMode.HOME));
        // Away is untouched, so it still lists all seven inputs.
        assertArrayEquals(ALL, inputs(box(), SceneMode.OUTSIDE));
    }

    private static ListView rows(BoxModeSettingFragment_pad settings) {
        return (ListView) settings.getView().findViewById(R.id.child_device_list);
    }
}
