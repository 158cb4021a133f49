package com.mm.android.pad.p_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.playpad.preview.camera.PreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the program starts at CCTVMainActivity with its menu and the live preview page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMenuAndTheLivePreview() {
        CCTVMainActivity activity = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = activity.findViewById(R.id.mainmenu_leftmenu);
        assertEquals(9, menu.getAdapter().getItemCount());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.left_main_content);
        assertNotNull(page);
        assertTrue(page.getClass().getName(), page instanceof PreviewFragment);
    }
}
