/*
 * Covers FavoriteListFragment_pad and FavoriteGroupChannelFragment_pad, each hosted alone in a
 * bare FragmentActivity over a fresh database. The test subscribes itself to the default EventBus
 * so it can read the BaseEvents the pages post. Screens started for a result (the rename
 * DialogActivity, the add page, the channel picker) are built separately from the recorded intent,
 * and their results are fed back to the host. Clicks that would hit the fast-click guard are
 * spaced out by pause.
 */
package com.mm.android.pad.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.data.FavoriteGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The group list (rename, delete, open a group) and the page of a group's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class FavoriteGroupListTest {
    /**
     * Every BaseEvent posted while a test runs, in posting order; the tests read the last one.
     */
    private final List<BaseEvent> events = new ArrayList<>();

    @Before
    public void setUp() {
        FavoriteTestData.open();
        // Registering here and unregistering in tearDown keeps one test's subscriber from
        // collecting another test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    private static FragmentActivity host(android.support.v4.app.Fragment page) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be looked up as soon as host
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return activity;
    }

    /** The isFastClick guard drops a click within 500 ms of the one before. */
    private static void pause() throws InterruptedException {
        // Sleeping 600 ms clears the 500 ms window with a margin.
        Thread.sleep(600);
    }

    @Test
    public void groupIsRenamedToAFreeNameAndDeleted() throws InterruptedException {
        FavoriteTestData.addGroup("Front", Collections.<Integer>emptyList());
        FavoriteTestData.addGroup("Back", Collections.<Integer>emptyList());
        FragmentActivity activity = host(new FavoriteListFragment_pad<>());
        ListView list = (ListView) activity.findViewById(R.id.fav_list);
        assertEquals(2, list.getAdapter().getCount());

        // Long press on "Front", then Rename: the dialog page is started for it.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pause();
        menu.getContentView().findViewById(R.id.rename).performClick();
        // The rename asks for a result, so the dialog is built from the recorded intent instead of
        // being launched.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), started.intent.getComponent().getClassName());

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
        EditText name = (EditText) dialog.findViewById(R.id.dialog_edit);
        assertEquals("Front", name.getText().toString());
        name.setText("Back");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // "Back" already names a group, so confirm shows the exists toast and keeps the dialog
        // open.
        assertEquals(dialog.getString(R.string.fav_group_name_exists), ShadowToast.getTextOfLatestToast());
        name.setText("  ");
        // Text made only of spaces counts as empty.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(dialog.getString(R.string.fav_group_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());
        name.setText("Garden");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Feeding RESULT_OK back to the host makes the list show the new name, and the stored
        // order stays Garden, Back.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Garden", ((FavoriteGroup) list.getAdapter().getItem(0)).getName());
        assertEquals(Arrays.asList("Garden", "Back"), names());

        // Long press on "Back", Delete, confirm.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1);
        pause();
        // The popup taken at the first long press is used again for the second.
        menu.getContentView().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals(Arrays.asList("Garden"), names());
        assertEquals(1, list.getAdapter().getCount());

        // A tap on a row asks the main page to show that group's channels.
        list.performItemClick(null, 0, 0);
        BaseEvent open = events.get(events.size() - 1);
        assertEquals("display_favorite_channel_group", open.getAction());
        // The group id travels under the key "gruopId", spelled as the page reads it.
        assertEquals(FavoriteTestData.groups().get(0).getId(), open.getBundle().getInt("gruopId"));

        // The title's right image starts the add page.
        pause();
        activity.findViewById(R.id.title_right_image).performClick();
        assertEquals(FavoriteAddActivity_pad.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void groupPageShowsItsChannelsAndFollowsChanges() throws InterruptedException {
        List<Integer> hall = FavoriteTestData.addDevice("Hall", 3);
        // The group's channels are put as Hall's third and then its first, in that order.
        FavoriteGroup group = FavoriteTestData.addGroup("Front", Arrays.asList(hall.get(2), hall.get(0)));
        FavoriteGroupChannelFragment_pad<?> page = new FavoriteGroupChannelFragment_pad<>();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putInt("gruopId", group.getId());
        page.setArguments(arguments);
        FragmentActivity activity = host(page);
        ListView list = (ListView) activity.findViewById(R.id.fav_list);
        assertEquals(2, list.getAdapter().getCount());
        // The first row is hall.get(2), named "Channel 03", following the order in which the
        // channels were put.
        assertEquals("Channel 03", ((com.mm.android.direct.gdmssphone.DeviceNode) list.getAdapter().getItem(0)).getName());

        // The picker opened from here saves a channel and says so.
        pause();
        activity.findViewById(R.id.title_right_image).performClick();
        assertEquals("display_favorite_tree_fragment", events.get(events.size() - 1).getAction());
        assertEquals(group.getId(), events.get(events.size() - 1).getBundle().getInt("gruopId"));
        // The test opens the picker itself, from the event's bundle, so it carries the same group
        // id.
        Intent tree = new Intent(activity, FavoriteTreeActivity_pad.class).putExtras(events.get(events.size() - 1).getBundle());
        FavoriteTreeActivity_pad picker = Robolectric.buildActivity(FavoriteTreeActivity_pad.class, tree).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.fav_list);
        // Tapping row 0 expands Hall, so row 2 below is its second channel, hall.get(1), the one
        // not yet in the group.
        rows.performItemClick(null, 0, 0);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.device_arrow).performClick();
        picker.findViewById(R.id.save_btn).performClick();

        assertTrue(picker.isFinishing());
        assertEquals("modify_favorite_channel_action", events.get(events.size() - 1).getAction());
        // The new channel is appended after the two already stored, and their order is kept.
        assertEquals(Arrays.asList(hall.get(2), hall.get(0), hall.get(1)),
                new ArrayList<>(FavoriteTestData.groups().get(0).getChannelMap().keySet()));
        // The page, still on screen, now lists three rows without being rebuilt.
        assertEquals(3, list.getAdapter().getCount());
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (FavoriteGroup group : FavoriteTestData.groups()) {
            names.add(group.getName());
        }
        return names;
    }
}
