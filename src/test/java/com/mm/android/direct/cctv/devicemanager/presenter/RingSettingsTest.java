/*
 * Seeds the cloud with a doorbell, two chimes and a camera for the signed-in account and a chime
 * of a second account shared with it, loads the account's device list, then drives the ring
 * presenters against the cloud. The doorbell is seeded as device type 5 and the chimes as type 6.
 * Each test waits on a field of the page that a presenter fills after its cloud call returns,
 * clearing that field first when the same call is made twice.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.server.CloudServer;
import com.mm.android.direct.cctv.devicemanager.contract.AboutDoorBellContract;
import com.mm.android.direct.cctv.devicemanager.contract.AboutRingContract;
import com.mm.android.direct.cctv.devicemanager.contract.AddRingContract;
import com.mm.android.direct.cctv.devicemanager.contract.RingSoundConfigContract;
import com.mm.android.direct.cctv.devicemanager.contract.RingVolumeConfigContract;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A doorbell's chimes, the doorbells of a chime, a chime's volume and the tone, all kept by the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RingSettingsTest {
    private Context context;
    private CloudServer server;

    /**
     * One page object serves all five view contracts, so a single instance can be shared between
     * presenters in one test.
     */
    static class Page implements AboutRingContract.View, AddRingContract.View, AboutDoorBellContract.View,
            RingVolumeConfigContract.IView, RingSoundConfigContract.IView {
        List<String> rings, bells;
        /**
         * -1 marks that nothing has been shown yet; the waits test for a value of 0 or more.
         */
        int volume = -1, sound = -1;
        boolean back;
        String toast;

        public void showRingList(List<String> list) { rings = list; }
        public void showBellList(ArrayList<String> list) { bells = list; }
        public void showRingVolume(int v) { volume = v; }
        public void showRingSound(int s) { sound = s; }
        public void goBack() { back = true; }
        public Context getContextInfo() { return RuntimeEnvironment.getApplication(); }
        public void showToastInfo(int resId, int code) { }
        public void showToastInfo(String msg, int code) { toast = msg; }
        public void showProgressDialog(int resId, boolean cancelable) { }
        public void cancelProgressDialog() { }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        server.addAccount("bob@example.com", "hash-2");
        server.addDevice("ann@example.com", "SN-D", "Front door", 1).deviceType = 5;
        server.addDevice("ann@example.com", "SN-R1", "Hall chime", 1).deviceType = 6;
        server.addDevice("ann@example.com", "SN-R2", "Attic chime", 1).deviceType = 6;
        server.addDevice("ann@example.com", "SN-C", "Yard", 1);
        // This chime belongs to the second account and is only shared with the signed-in one.
        CloudServer.Device lent = server.addDevice("bob@example.com", "SN-RB", "Bob chime", 1);
        lent.deviceType = 6;
        lent.sharedTo.add("ann@example.com");
        TestSession.signIn();
        // The device list must load with result 20000 before the presenters can find the devices
        // in the account's database.
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
    }

    private static List<String> sns(List<DeviceEntity> devices) {
        List<String> out = new ArrayList<>();
        for (DeviceEntity d : devices) out.add(d.getSN());
        // Sorted so the assertions do not depend on listing order.
        Collections.sort(out);
        return out;
    }

    /**
     * The related list passed in is the set of chimes already tied to the doorbell.
     */
    private AddRingPresenter<Page> addRing(Page page, ArrayList<String> related) {
        AddRingPresenter<Page> presenter = new AddRingPresenter<>(page);
        Bundle args = new Bundle();
        args.putString("devSN", "SN-D");
        args.putStringArrayList("aboutedRingList", related);
        presenter.initArguments(args);
        return presenter;
    }

    @Test
    public void chimesTiedToADoorbellAreListedFromBothSidesAndCanBeUntied() throws Exception {
        Page page = new Page();
        AddRingPresenter<Page> add = addRing(page, new ArrayList<>());
        // Only the account's own chimes are offered: the doorbell, the camera and the shared chime
        // are left out.
        assertEquals(Arrays.asList("SN-R1", "SN-R2"), sns(add.getDeviceList()));
        add.saveRelatedRings(Arrays.asList("SN-R1"));
        TestSession.until(() -> page.back);
        // Saving writes the tie to the cloud device record before the page goes back.
        assertEquals(Arrays.asList("SN-R1"), server.device("SN-D").rings);

        AboutRingPresenter<Page> about = new AboutRingPresenter<>(page);
        Bundle args = new Bundle();
        args.putSerializable("deviceEntity", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-D"));
        about.initArguments(args);
        // The about page reads the ties back from the cloud for the doorbell entity stored by the
        // device list load.
        about.loadRings();
        TestSession.until(() -> page.rings != null);
        assertEquals(Arrays.asList("SN-R1"), page.rings);
        // Passing the about page's list to the add page removes the chime already tied, leaving
        // SN-R2.
        assertEquals(Arrays.asList("SN-R2"), sns(addRing(new Page(), about.getRelatedRingList()).getDeviceList()));

        AboutDoorBellPresenter<Page> bells = new AboutDoorBellPresenter<>(page);
        Bundle chime = new Bundle();
        chime.putString("devSN", "SN-R1");
        bells.initArguments(chime);
        bells.loadBells();
        TestSession.until(() -> page.bells != null);
        // Seen from the chime, the doorbell is listed by its name, not its serial number.
        assertEquals(Arrays.asList("Front door"), page.bells);

        // Cleared so the wait below sees the list shown after the untie rather than the earlier
        // one.
        page.rings = null;
        about.cancelRelation(Arrays.asList("SN-R1"));
        TestSession.until(() -> page.rings != null);
        assertTrue(page.rings.isEmpty());
        assertTrue(server.device("SN-D").rings.isEmpty());
    }

    @Test
    public void aChimeOfAnotherAccountCannotBeTied() throws Exception {
        Page page = new Page();
        addRing(page, new ArrayList<>()).saveRelatedRings(Arrays.asList("SN-RB"));
        TestSession.until(() -> page.toast != null);
        // The cloud refuses the shared chime with code 30001, which reaches the page through the
        // unknown-error text; the page stays open and nothing is tied.
        assertEquals(context.getString(com.mm.android.direct.indonesiaacepadLite.R.string.error_unknown, 30001), page.toast);
        assertFalse(page.back);
        assertTrue(server.device("SN-D").rings.isEmpty());
    }

    @Test
    public void volumeAndToneSavedArePresentedNextTime() throws Exception {
        Bundle args = new Bundle();
        args.putString("devSN", "SN-R1");
        Page page = new Page();
        RingVolumeConfigPresenter<Page> volume = new RingVolumeConfigPresenter<>(page);
        volume.dispatchIntentData(args);
        volume.loadRingVolume();
        TestSession.until(() -> page.volume >= 0);
        // Before any save the cloud gives this chime volume 80.
        assertEquals(80, page.volume);
        volume.setRingVolume(60);
        TestSession.until(() -> page.back);
        // Reset so the wait sees the reloaded volume, not the one shown before the save.
        page.volume = -1;
        volume.loadRingVolume();
        TestSession.until(() -> page.volume >= 0);
        assertEquals(60, page.volume);

        Bundle bell = new Bundle();
        bell.putString("devSN", "SN-D");
        Page tone = new Page();
        RingSoundConfigPresenter<Page> sound = new RingSoundConfigPresenter<>(tone);
        // The tone is kept for the doorbell, where the volume above was kept for a chime.
        sound.dispatchIntentData(bell);
        sound.setRingSound(2);
        TestSession.until(() -> tone.back);
        sound.loadRingSound();
        TestSession.until(() -> tone.sound >= 0);
        assertEquals(2, tone.sound);
    }
}
