package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.service.AppSession;
import com.mm.data.ChannelIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application that the manifest names comes up with the session, the database and the OEM flags. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void theManifestsApplicationSetsUpTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertSame(app, MyApplication.getInstance());
        assertSame(app, AppSession.getAppProvider().getAppContext());
        assertTrue(ChannelIdManager.getInstance().getDatabase().isOpen());
        assertEquals(ChannelIdManager.DB_VERSION, ChannelIdManager.getInstance().getDatabase().getVersion());
        // the OEM flags that the menu's alarm types read
        assertTrue(OEMMoudle.instance().isEnableDoorAlarm());
    }

}
