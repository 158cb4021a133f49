/*
 * Checks that the push id reaches the server only once across starts. start copies the main page's
 * check of the shared CloudPushStatus flag: it sends through SendPushIdTask only while the flag is
 * unset, and it sets the flag only when the task reports 1.
 */
package com.mm.android.direct.cloud.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cloud.buss.task.SendPushIdTask;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.server.CloudServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push id goes to the cloud server once; a refused send is tried again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PushIdOnceTest {
    private CloudServer server;

    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        server = CloudServer.reset();
        // The flag is static state, so it is cleared here to keep one test's mark from skipping
        // the other test's send.
        CloudPushStatus.setPushIdSent(false);
    }

    /** What the main page does at each signed-in start. */
    private void start() throws InterruptedException {
        if (!CloudPushStatus.isPushIdSent()) {
            String pushId = FirebaseInstanceId.getInstance().getToken();
            Integer result = TestSession.<Integer>await(cb -> new SendPushIdTask(OEMMoudle.instance().getSenderID(), pushId,
                    "pad", "terminal-1", cb::accept).execute(""));
            // Any result other than 1 leaves the flag unset, so the next start sends again.
            CloudPushStatus.setPushIdSent(result == 1);
        }
    }

    @Test
    public void pushIdIsSentOnce() throws Exception {
        OEMMoudle.instance().setSenderID("sender-1");
        start();
        // The second start finds the flag set and sends nothing, so the server's count stays at
        // one.
        start();
        assertEquals(1, server.getPushIdReports());
        assertTrue(CloudPushStatus.isPushIdSent());
    }

    @Test
    public void refusedPushIdIsNotMarkedSent() throws Exception {
        OEMMoudle.instance().setSenderID("");
        start();
        assertEquals(0, server.getPushIdReports());
        assertFalse(CloudPushStatus.isPushIdSent());
    }

}
