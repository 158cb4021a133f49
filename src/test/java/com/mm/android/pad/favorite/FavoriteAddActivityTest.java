/*
 * Starts FavoriteAddActivity_pad over a fresh database that holds two devices. It names a group,
 * ticks one whole device and one channel of the other, and saves. It then checks that the activity
 * finished with RESULT_OK and that exactly one stored group has that name and those four channel
 * ids.
 */
package com.mm.android.pad.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.FavoriteGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAddActivityTest {

    @Before
    public void setUp() {
        // Each test gets a new database, so the stored group count below starts at zero.
        FavoriteTestData.open();
    }

    @Test
    public void newGroupIsStoredWithItsNameAndPickedChannels() {
        List<Integer> hall = FavoriteTestData.addDevice("Hall", 2);
        List<Integer> yard = FavoriteTestData.addDevice("Yard", 3);

        // As the group list starts it: type 5, for a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteAddActivity_pad.class).putExtra("type", 5);
        FavoriteAddActivity_pad<?> activity = Robolectric.buildActivity(FavoriteAddActivity_pad.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.fav_list);
        // Devices start collapsed, so only the two device rows are listed.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.fav_group_name)).setText("Front door");
        // The whole Yard device, then Hall opened and its second channel.
        tick(activity, 1);
        list.performItemClick(null, 0, 0);
        // Expanding Hall inserts its two channels under it, giving the rows Hall, channel 1,
        // channel 2, Yard.
        assertEquals(4, list.getAdapter().getCount());
        // Row 2 is now Hall's second channel, hall.get(1).
        tick(activity, 2);
        activity.findViewById(R.id.save_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<FavoriteGroup> groups = FavoriteTestData.groups();
        assertEquals(1, groups.size());
        assertEquals("Front door", groups.get(0).getName());
        // The ids are compared as sets, so the order in which the channels were stored does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList(yard.get(0), yard.get(1), yard.get(2), hall.get(1))),
                groups.get(0).getChannelMap().keySet());
    }

    /** Clicks the check mark of the row, as the user does. */
    private static void tick(FavoriteAddActivity_pad<?> activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.fav_list);
        list.getAdapter().getView(row, null, list).findViewById(R.id.device_arrow).performClick();
    }
}
