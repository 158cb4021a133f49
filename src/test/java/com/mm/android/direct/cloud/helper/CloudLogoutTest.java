/*
 * Runs the cloud account flow against an in-process CloudServer: setUp stores three devices across
 * two accounts and signs in, and sync runs DeviceListTask with the session's user name and token.
 * The tests then read the per-account device and channel caches that the sync fills. The first
 * test syncs, unbinds and syncs again to show that the cache follows the server. The second syncs,
 * marks the push id sent and logs out, then checks that the session, the caches, the push flag and
 * the server token are reset.
 */
package com.mm.android.direct.cloud.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.buss.task.UnBindDeviceTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.server.CloudServer;
import com.mm.android.service.AccountService;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The cloud session at start: the device list synced into the cache; logout clearing it all. */
@RunWith(RobolectricTestRunner.class)
public class CloudLogoutTest {
    private Context context;
    private CloudServer server;
    private AccountService account;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        server.addAccount("bob@example.com", "hash-2");
        // SN-A gets an alarm type map for channel 1, which the first test expects back as the
        // device's subscription string and as channel 1's alarm type string.
        server.addDevice("ann@example.com", "SN-A", "Hall", 2).alarmTypes.put(1, java.util.Collections.singletonMap("motionDetect", true));
        // SN-B belongs to the other account and is shared to the one whose cache is read, so it
        // shows there as shared, while SN-C never shows there.
        server.addDevice("bob@example.com", "SN-B", "Gate", 1).sharedTo.add("ann@example.com");
        server.addDevice("bob@example.com", "SN-C", "Yard", 1);
        account = AppSession.getAccountService();
        TestSession.signIn();
    }

    /**
     * Hands DeviceListTask a callback and returns the code that callback receives; it must run
     * after signIn, because it reads the session's user name and token.
     */
    private int sync() throws InterruptedException {
        String user = account.getUsername(3), token = account.getToken();
        return TestSession.<Integer>await(cb -> new DeviceListTask(context, user, token, cb::accept).execute(""));
    }

    @Test
    public void deviceListIsSyncedIntoTheCloudCache() throws Exception {
        assertEquals(20000, sync());
        DeviceDao dao = DeviceDao.getInstance(context, "ann@example.com");
        assertEquals(2, dao.getDeviceList().size());
        DeviceEntity hall = dao.getDeviceBySN("SN-A");
        assertEquals("1", hall.getAlarmSunscription());
        assertEquals(0, hall.getIsShared());
        assertEquals(1, dao.getDeviceBySN("SN-B").getIsShared());
        assertEquals("motionDetect", ChannelDao.getInstance(context, "ann@example.com").getChannelBySNAndNum("SN-A", 1).getAlarmTypeString());

        assertEquals(20000, (int) TestSession.<Integer>await(cb -> new UnBindDeviceTask("SN-A", cb::accept).execute("")));
        // Only the shared device is refused with its own code, so after the next sync the list
        // keeps SN-B alone, and the channel rows of the unbound SN-A are gone.
        assertEquals(30001, (int) TestSession.<Integer>await(cb -> new UnBindDeviceTask("SN-B", cb::accept).execute("")));
        assertEquals(20000, sync());
        assertEquals(1, dao.getDeviceList().size());
        assertTrue(ChannelDao.getInstance(context, "ann@example.com").getChannelListBySN("SN-A").isEmpty());
    }

    @Test
    public void logoutClearsTheCloudState() throws Exception {
        sync();
        // Set to true first, so that the false read after logout shows that logout reset it.
        CloudPushStatus.setPushIdSent(true);
        String oldToken = account.getToken();

        CloudLogoutHelper.logout(context);

        assertFalse(account.isLogin());
        assertEquals("", account.getUsername(3));
        assertTrue(DeviceDao.getInstance(context, "ann@example.com").getDeviceList().isEmpty());
        assertTrue(ChannelDao.getInstance(context, "ann@example.com").getChannelListBySN("SN-A").isEmpty());
        assertFalse(CloudPushStatus.isPushIdSent());
        // The server call of the logout goes to the account service's worker.
        TestSession.until(() -> server.handle(oldToken, "getUserInfo", null).optInt("code") == CloudServer.TOKEN_INVALID);
        assertEquals(CloudServer.TOKEN_INVALID, server.handle(oldToken, "getUserInfo", null).getInt("code"));
    }

}
