/*
 * Checks RegionHelper's saved country, its repush tip that is shown once, and the event that opens
 * the region settings. The test instance subscribes itself to the default EventBus, so onEvent
 * keeps whatever SettingEvent openRegionSettings posts. Each test starts from fresh Robolectric
 * storage with no country saved.
 */
package com.mm.android.direct.commonmodule.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mm.android.direct.commonmodule.event.SettingEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingEvent received;

    @Subscribe
    public void onEvent(SettingEvent event) {
        received = event;
    }

    @Test
    public void pushNeedsAChosenRegionOutsideUsAndCa() {
        assertEquals("", RegionHelper.getCountryCode(context));
        assertFalse(RegionHelper.isSupportedRegion(context));
        // Saving US or CA keeps the region unsupported; ID is the saved country that makes it
        // supported.
        RegionHelper.saveCountry(context, "US");
        assertFalse(RegionHelper.isSupportedRegion(context));
        RegionHelper.saveCountry(context, "CA");
        assertFalse(RegionHelper.isSupportedRegion(context));
        RegionHelper.saveCountry(context, "ID");
        assertEquals("ID", RegionHelper.getCountryCode(context));
        assertTrue(RegionHelper.isSupportedRegion(context));
    }

    @Test
    public void repushTipIsOfferedOnce() {
        assertTrue(RegionHelper.needShowRepushTip(context));
        RegionHelper.setRepushTipShown(context);
        assertFalse(RegionHelper.needShowRepushTip(context));
    }

    @Test
    public void regionSettingsOpenTheCountryChangePage() {
        EventBus.getDefault().register(this);
        RegionHelper.openRegionSettings(context);
        EventBus.getDefault().unregister(this);
        assertEquals("display_change_country", received.getAction());
        assertEquals("Change", received.getBundle().getString("type"));
    }
}
