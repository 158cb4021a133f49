/*
 * Takes one favorite group through its whole life on the full pad screen. The favorites menu row
 * opens FavoriteListFragment_pad. The add page and the rename dialog are built from the intents
 * the main activity recorded, and their results are fed back to it. A tap opens the group's
 * channels in the right pane, and a confirmed delete empties both the list and storage.
 * MainScreen.idle after each returned result lets the list reload before it is checked.
 */
package com.mm.android.pad.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.favorite.FavoriteAddActivity_pad;
import com.mm.android.pad.favorite.FavoriteGroupChannelFragment_pad;
import com.mm.android.pad.favorite.FavoriteListFragment_pad;
import com.mm.data.DeviceInfo;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The favorites row lists the groups; a group is made, renamed, opened and deleted there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class FavoriteGroupsJobTest {
    /**
     * Set once start has run; tearDown finishes it.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        screen.finish();
    }

    @Test
    public void groupIsMadeRenamedShownWithItsChannelsAndDeleted() throws Exception {
        MainScreen.freshStandIns();
        // Hall is saved before the screen starts, so the add page lists it as its first row.
        MainScreen.saveDevice(new DeviceInfo(), "Hall", "192.0.2.10", "admin123", 0, 2);
        screen = MainScreen.start();
        FavoriteListFragment_pad<?> page = (FavoriteListFragment_pad<?>) screen.tapMenuRow(R.string.menu_title_favorite);
        ListView groups = (ListView) page.getView().findViewById(R.id.fav_list);

        // New group: the add screen, the whole Hall device ticked.
        MainScreen.tap(page, R.id.title_right_image);
        ShadowActivity.IntentForResult add = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(FavoriteAddActivity_pad.class.getName(), add.intent.getComponent().getClassName());
        FavoriteAddActivity_pad<?> adding = Robolectric.buildActivity(FavoriteAddActivity_pad.class, add.intent).setup().get();
        ((EditText) adding.findViewById(R.id.fav_group_name)).setText("Front");
        ListView devices = (ListView) adding.findViewById(R.id.fav_list);
        // Ticking row 0 selects the whole Hall device, with both of its channels.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.device_arrow).performClick();
        adding.findViewById(R.id.save_btn).performClick();
        assertTrue(adding.isFinishing());
        // The add page's result code and intent are passed back to the main activity, as happens
        // when it finishes.
        shadowOf(screen.activity).receiveResult(add.intent, shadowOf(adding).getResultCode(), shadowOf(adding).getResultIntent());
        MainScreen.idle();
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Front", ((FavoriteGroup) groups.getAdapter().getItem(0)).getName());

        // Rename by a long press.
        MainScreen.pressRow(groups, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MainScreen.tap(menu.getContentView().findViewById(R.id.rename));
        ShadowActivity.IntentForResult rename = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), rename.intent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, rename.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("Garden");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // null is passed as the result data, and the list still shows the new name after idle.
        shadowOf(screen.activity).receiveResult(rename.intent, shadowOf(dialog).getResultCode(), null);
        MainScreen.idle();
        assertEquals("Garden", ((FavoriteGroup) groups.getAdapter().getItem(0)).getName());

        // A tap shows the group's channels in the right pane.
        MainScreen.tapRow(groups, 0);
        assertTrue(screen.right() instanceof FavoriteGroupChannelFragment_pad);
        ListView channels = (ListView) screen.right().getView().findViewById(R.id.fav_list);
        // Both Hall channels are in the group, listed from "Channel 01".
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Channel 01", ((DeviceNode) channels.getAdapter().getItem(0)).getName());

        // Delete by a long press, confirmed.
        MainScreen.pressRow(groups, 0);
        // The popup taken at the rename is used again for the delete.
        MainScreen.tap(menu.getContentView().findViewById(R.id.delete));
        MainScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive));
        assertEquals(0, groups.getAdapter().getCount());
        List<FavoriteGroup> left = FavoriteManager.getInstance().getFavoriteGroups(null, "");
        // No group is left in storage after the confirm.
        assertTrue(left.isEmpty());
    }
}
