/*
 * Builds the main activity through its full start-up and lets the main looper run pending work. It
 * then checks the state that start-up leaves behind: the session's fragment provider, an open
 * channel database at the expected schema version, a nine-entry left menu and a preview fragment
 * in the left content pane. Driving the controller through pause, stop and destroy at the end
 * keeps the activity from staying alive into later work.
 */
package com.mm.android.pad.p_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.PadFragmentFactory;
import com.mm.android.playpad.preview.camera.PreviewFragment;
import com.mm.android.service.AppSession;
import com.mm.data.ChannelIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The program starts at CCTVMainActivity with its session, its database, the menu and the live preview page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMenuAndTheLivePreview() {
        ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
        CCTVMainActivity activity = controller.get();
        // Posted start-up work, such as a committed fragment transaction, runs only when the
        // looper is idled, so the checks below see the state after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSession.getFragmentProvider() instanceof PadFragmentFactory);
        assertTrue(ChannelIdManager.getInstance().getDatabase().isOpen());
        assertEquals(ChannelIdManager.DB_VERSION, ChannelIdManager.getInstance().getDatabase().getVersion());
        RecyclerView menu = activity.findViewById(R.id.mainmenu_leftmenu);
        assertEquals(9, menu.getAdapter().getItemCount());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
        assertNotNull(page);
        // The class name is the failure message, so a wrong first page reports which fragment
        // appeared instead.
        assertTrue(page.getClass().getName(), page instanceof PreviewFragment);
        controller.pause().stop().destroy();
    }
}
