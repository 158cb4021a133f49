/*
 * Drives the channel picker activity under Robolectric the way a play page starts it: the intent
 * extras carry the open channels, a single or multiple choice mode and a source page. Each test
 * seeds devices and channels through the shared managers and starts the picker. It then works the
 * picker through list rows, tabs, check boxes, search and buttons, and reads the result code and
 * result intent the picker set before finishing. The setup reinitialises the channel id store and
 * logs the account out, so every test starts signed out.
 */
package com.mm.android.pad.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.server.CloudServer;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;
import com.mm.data.ChannelIdManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The channel picker as a play page starts it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    /**
     * The application context serves the id store, the session setup and the picker intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Class<? extends Activity> picker = DeviceListActivity_pad.class;

    @Before
    public void setUp() {
        // An id database still open from an earlier test is closed before init builds a new one.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(context);
        TestSession.init(context);
        // Each test starts signed out; the search test signs in itself.
        AppSession.getAccountService().logout();
    }

    /**
     * Adds a device with a fixed address and port, allocates an id from the "devices" sequence and
     * creates the given number of channels under it with the base name "Channel". The returned id
     * is what getChannels takes to list them back. For example, addDevice("Hall", 2) gives two
     * channels, the second shown as "Channel 02".
     */
    private static int addDevice(String name, int channels) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp("192.0.2.20");
        device.setPort("37777");
        DeviceManager.getInstance().addDevice(device);
        int id = ChannelIdManager.getInstance().allocateId("devices");
        ChannelManager.getInstance().addChannel(id, channels, "Channel");
        return id;
    }

    /** The extras of a play page: the channels it has open, single or multiple choice, the page. */
    private Activity start(String type, String source, ArrayList<Integer> open) {
        // The open channel ids tell the picker which channels a play page already shows; an empty
        // list means none.
        Intent intent = new Intent(context, picker);
        intent.putIntegerArrayListExtra("openChannels", open);
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        intent.putExtra("sourceModule", "sourcemodulecctv");
        // setup() runs create, start, resume and visible, so the views can be found as soon as
        // this returns.
        return Robolectric.buildActivity(picker, intent).setup().get();
    }

    private static String rowName(ListView list, int position) {
        // Builds a new row view with no convertView instead of reading a laid-out child, so any
        // adapter position works.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.device_item_desc)).getText().toString();
    }

    /** A row tap; taps closer than 500 ms apart are ignored by the picker, so this waits first. */
    private static void tapRow(ListView list, int position) throws InterruptedException {
        // Sleeping 510 ms keeps each tap past the 500 ms window, even for back-to-back taps such
        // as expanding a device and then picking a channel.
        Thread.sleep(510);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, 0);
        // Idling the main looper runs anything the click posted before the caller reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapCheckBox(ListView list, int position) {
        // Clicks the device_arrow view of a newly built row; unlike tapRow it neither waits nor
        // idles the looper.
        list.getAdapter().getView(position, null, list).findViewById(R.id.device_arrow).performClick();
    }

    @Test
    public void livePageGetsThePickedChannel() throws Exception {
        // Hall gets two channels: the first goes into the open list and the second into a
        // favourite group, so both tabs have something to show.
        int hall = addDevice("Hall", 2);
        List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(hall);
        ArrayList<Integer> open = new ArrayList<>();
        open.add(channels.get(0).getId());
        FavoriteGroup front = new FavoriteGroup();
        front.setName("Front");
        front.getChannelMap().put(channels.get(1).getId(), "");
        FavoriteManager.getInstance().saveGroup(front);
        Activity activity = start("singleopen", "live", open);
        ListView list = activity.findViewById(R.id.device_list_listview);
        // The favourite tab lists the group "Front" as its only row, and the local tab lists the
        // only device.
        activity.findViewById(R.id.device_list_favorite_title).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Front", rowName(list, 0));
        activity.findViewById(R.id.device_list_local_title).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Hall", rowName(list, 0));

        // Tapping the device row expands it, so the list grows from 1 to 3 rows: the device at 0
        // and its channels at 1 and 2.
        tapRow(list, 0);
        assertEquals(3, list.getCount());
        assertEquals("Channel 02", rowName(list, 2));
        // Row 1 is the first channel, which is in the open list, so the tap leaves the picker up.
        tapRow(list, 1);
        assertFalse("an open channel is not picked again", activity.isFinishing());
        tapRow(list, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // channelNum is the zero-based index within the device, so the second channel reports 1.
        assertEquals(channels.get(1).getId(), result.getIntExtra("channelId", -1));
        assertEquals(1, result.getIntExtra("channelNum", -1));
        assertEquals("Channel 02", result.getStringExtra("channelName"));
        assertEquals("Hall", result.getStringExtra("deviceName"));
    }

    @Test
    public void multipleChoiceStopsAt256Channels() throws Exception {
        // 250 channels on Big leave room for only 6 more under the 256 cap.
        addDevice("Big", 250);
        int small = addDevice("Small", 10);
        Activity activity = start("multiopen", "live", new ArrayList<Integer>());
        ListView list = activity.findViewById(R.id.device_list_listview);

        // Checking Big selects its 250 channels. Checking Small would make 260, over 256, so the
        // limit toast shows instead.
        tapCheckBox(list, 0);
        tapCheckBox(list, 1);
        assertEquals(activity.getString(R.string.preview_atmost_open_max_camera), ShadowToast.getTextOfLatestToast());
        // Expanding Small puts its ten channels at rows 2 to 11.
        tapRow(list, 1);
        // Seven channel taps at rows 2 to 8: the first six bring the count to 256, and the seventh
        // would make 257 and is not taken.
        for (int i = 0; i < 7; i++) {
            tapCheckBox(list, 2 + i);
        }
        Button startPreview = activity.findViewById(R.id.device_list_start_preview);
        // The button label carries the running count in parentheses.
        assertEquals(activity.getString(R.string.dev_start_preview) + "(256)", startPreview.getText().toString());
        startPreview.performClick();

        // The multiple choice result code is 1, not RESULT_OK (-1) as in the single choice live
        // test.
        assertEquals(1, shadowOf(activity).getResultCode());
        ArrayList<Integer> ids = shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds");
        assertEquals(256, ids.size());
        List<ChannelInfo> smallChannels = ChannelManager.getInstance().getChannels(small);
        // Small's channel at index 5, the sixth tap, is in the list; index 6, the seventh tap, is
        // not.
        assertTrue(ids.contains(smallChannels.get(5).getId()));
        assertFalse(ids.contains(smallChannels.get(6).getId()));
    }

    @Test
    public void playbackPageGetsTheChannelsTimeAndRecordType() throws Exception {
        int hall = addDevice("Hall", 2);
        Activity activity = start("multiopen", "playback", new ArrayList<Integer>());
        ListView list = activity.findViewById(R.id.device_list_listview);

        // Idling lets the dialog's fragment transaction commit, so the dialog is the first
        // fragment in the manager.
        activity.findViewById(R.id.device_list_playback_record_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecordTypeDialogFragment dialog = (RecordTypeDialogFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().getFragments().get(0);
        // Picking motion and saving sets the record-type button's label to the motion text.
        dialog.getView().findViewById(R.id.record_type_motion).performClick();
        dialog.getView().findViewById(R.id.record_type_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pb_record_motion),
                ((Button) activity.findViewById(R.id.device_list_playback_record_type)).getText().toString());

        // Checking the device row picks both of Hall's channels, so gIds holds 2 ids with the
        // first channel first.
        tapCheckBox(list, 0);
        activity.findViewById(R.id.device_list_ok).performClick();

        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntegerArrayListExtra("gIds").size());
        assertEquals(ChannelManager.getInstance().getChannels(hall).get(0).getId(), (int) result.getIntegerArrayListExtra("gIds").get(0));
        // Motion comes back as playbackType 2, the same value the record-type dialog posts for it.
        assertEquals(2, result.getIntExtra("playbackType", -1));
        java.util.Date start = (java.util.Date) result.getSerializableExtra("startTime");
        java.util.Date end = (java.util.Date) result.getSerializableExtra("endTime");
        // With no time picked, start and end are one hour apart: 60 × 60 × 1000 = 3600000 ms.
        assertEquals(3600000L, end.getTime() - start.getTime());
        // sourceModule from the start intent is handed back unchanged.
        assertEquals("sourcemodulecctv", result.getStringExtra("sourceModule"));
    }

    @Test
    public void searchFindsLocalAndCloudDevicesAndCloudIdsCarryTheOffset() throws Exception {
        // The server holds one device, "Hall cloud" with serial SN-H, on the account; sign-in and
        // DeviceListTask then store its channels under that user, where ChannelDao finds them
        // below.
        CloudServer server = TestSession.newServer(context);
        server.addDevice("ann@example.com", "SN-H", "Hall cloud", 1);
        TestSession.signIn();
        String user = AppSession.getAccountService().getUsername(3);
        // await blocks until the task's callback supplies a value, which must be 20000 before the
        // picker opens.
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, user,
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
        addDevice("Hall", 1);
        addDevice("Garden", 1);
        Activity activity = start("multiopen", "live", new ArrayList<Integer>());
        ListView list = activity.findViewById(R.id.device_list_listview);

        EditText search = activity.findViewById(R.id.device_list_search_edittext);
        search.requestFocus();
        // Matching ignores case: "HALL" finds both "Hall cloud" and "Hall" and leaves "Garden"
        // out, giving 4 rows with those names at 1 and 3.
        search.setText("HALL");
        assertEquals(4, list.getCount());
        assertEquals("Hall cloud", rowName(list, 1));
        assertEquals("Hall", rowName(list, 3));

        tapCheckBox(list, 1);
        activity.findViewById(R.id.device_list_start_preview).performClick();
        ArrayList<Integer> ids = shadowOf(activity).getResultIntent().getIntegerArrayListExtra("gIds");
        int cloudChannel = ChannelDao.getInstance(context, user).getChannelListBySN("SN-H").get(0).getId();
        assertEquals(1, ids.size());
        // Cloud channel ids come back with 1000000 added, so a cloud channel stored as 7 returns
        // as 1000007; local ids, as in the playback test, come back unshifted.
        assertEquals(Integer.valueOf(cloudChannel + 1000000), ids.get(0));
    }
}
