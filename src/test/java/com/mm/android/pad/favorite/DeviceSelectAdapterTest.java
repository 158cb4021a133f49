/*
 * Drives DeviceSelectAdapter under Robolectric with a "Hall" device row followed by its channel
 * rows. Each test clicks a row's check mark through a freshly inflated view and reads
 * getSelectedItems after every click. Three rules are pinned down. A device is selected only while
 * each of its channels is. A channel already in the FavoriteGroup stays out of the selection and
 * cannot be toggled. A click that would take the group past 256 channels is refused with the
 * fav_save_max_camera toast.
 */
package com.mm.android.pad.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ListView;

import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.FavoriteGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The check rules of the channel picker rows: a device and its channels, and the 256 limit. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceNode hall = new DeviceNode(1, -1, "Hall", false, true, -2, null, 0, false, 1, 0, -1, 3);
    /**
     * Channel rows name "Hall" as their parent and take id - 11 as their second argument, so 11
     * gives 0 and 12 gives 1.
     */
    private final DeviceNode first = channel(11, 0);
    private final DeviceNode second = channel(12, 0);

    private static DeviceNode channel(int id, int type) {
        return new DeviceNode(id, id - 11, "Channel " + id, true, false, 1, "Hall", type, false, 2, 0, -1, 3);
    }

    private DeviceSelectAdapter adapter(FavoriteGroup group, DeviceNode... rows) {
        List<DeviceNode> all = Arrays.asList(rows);
        // The adapter gets the rows in the constructor and again through setData, the second time
        // as a separate, resizable ArrayList.
        DeviceSelectAdapter adapter = new DeviceSelectAdapter(context, R.layout.device_item_pad, all, group);
        adapter.setData(new ArrayList<>(all));
        return adapter;
    }

    /** Clicks the check mark of the row, as the user does. */
    private void click(DeviceSelectAdapter adapter, int row) {
        // A null convert view makes getView inflate a new row each time, so the click reaches the
        // listener bound for exactly this position.
        adapter.getView(row, null, new ListView(context)).findViewById(R.id.device_arrow).performClick();
    }

    @Test
    public void deviceIsTickedOnlyWhileAllItsChannelsAre() {
        DeviceSelectAdapter adapter = adapter(new FavoriteGroup(), hall, first, second);

        click(adapter, 1);
        assertEquals(Arrays.asList(first), adapter.getSelectedItems());
        click(adapter, 2);
        // Once the second channel is ticked, the device is appended after its channels, giving the
        // order first, second, hall.
        assertEquals(Arrays.asList(first, second, hall), adapter.getSelectedItems());
        // Unticking a channel unticks its device again.
        click(adapter, 1);
        assertEquals(Arrays.asList(second), adapter.getSelectedItems());
    }

    @Test
    public void tickingDeviceTicksItsFreeChannelsButNotThoseAlreadyInTheGroup() {
        DeviceNode inGroup = channel(13, 1);
        FavoriteGroup group = new FavoriteGroup();
        group.getChannelMap().put(13, "");
        DeviceSelectAdapter adapter = adapter(group, hall, first, inGroup);

        click(adapter, 0);
        // Ticking the device selects first and then hall, skipping channel 13, which is already in
        // the group's channel map.
        assertEquals(Arrays.asList(first, hall), adapter.getSelectedItems());
        // A channel already in the group cannot be unticked.
        click(adapter, 2);
        assertEquals(Arrays.asList(first, hall), adapter.getSelectedItems());
        click(adapter, 0);
        assertEquals(Arrays.asList(), adapter.getSelectedItems());
    }

    @Test
    public void groupHoldsAtMost256Channels() {
        FavoriteGroup group = new FavoriteGroup();
        // Ids 1000 to 1254 put 255 channels in the group, one below the limit.
        for (int id = 1000; id < 1255; id++) {
            group.getChannelMap().put(id, "");
        }
        DeviceSelectAdapter adapter = adapter(group, hall, first, second);

        // 255 + 2 would pass the limit: the device is refused as a whole.
        click(adapter, 0);
        assertEquals(Arrays.asList(), adapter.getSelectedItems());
        assertEquals(context.getString(R.string.fav_save_max_camera), ShadowToast.getTextOfLatestToast());

        // Cleared so the assertNull below sees only a toast from the next click.
        ShadowToast.reset();
        click(adapter, 1);
        // 255 + 1 = 256 is still allowed, so a single channel is accepted without a toast.
        assertEquals(Arrays.asList(first), adapter.getSelectedItems());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A second channel would make 257, so it is refused and the toast shows again.
        click(adapter, 2);
        assertEquals(Arrays.asList(first), adapter.getSelectedItems());
        assertEquals(context.getString(R.string.fav_save_max_camera), ShadowToast.getTextOfLatestToast());
    }
}
