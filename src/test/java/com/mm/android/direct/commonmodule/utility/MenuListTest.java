/*
 * Loads the menu list through CommonUtility.loadItemList and checks the order of the ids, the
 * titles, and that every item's two image entries resolved to resource ids.
 */
package com.mm.android.direct.commonmodule.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.mm.android.service.TestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {
    @Test
    public void menuListComesFromTheRawXmlWithResolvedResources() {
        Context context = RuntimeEnvironment.getApplication();
        TestSession.init(context);
        List<Map<String, Object>> items = CommonUtility.loadItemList(context);
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> item : items) {
            ids.add((Integer) item.get("id"));
            // A zero id fails the test, so every item must carry both a normal and a selected
            // image.
            assertNotEquals(0, item.get("image"));
            assertNotEquals(0, item.get("selectedimg"));
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 6, 7, 9, 101, 102), ids);
        // Titles come back as resolved display strings, not as resource names.
        assertEquals("Live Preview", items.get(0).get("title"));
        assertEquals("Alarm Box", items.get(8).get("title"));
    }
}
