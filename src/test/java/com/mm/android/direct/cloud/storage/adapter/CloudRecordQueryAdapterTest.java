/*
 * Feeds CloudRecordQueryAdapter batches of rows by source and reads back its loading stage and
 * selection state. Rows arrive from the public cloud first, then the private cloud, then the local
 * device. The first test shows each batch moving the stage on, and a restart going back to the
 * public stage without dropping rows. The second shows that edit mode selects only the public
 * rows.
 */
package com.mm.android.direct.cloud.storage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordEntity.RecordSource;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The record grid's loading stages and its selection of public cloud rows. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordQueryAdapterTest {
    private CloudRecordQueryAdapter adapter;

    @Before
    public void setUp() {
        TestSession.init(RuntimeEnvironment.getApplication());
        adapter = new CloudRecordQueryAdapter(RuntimeEnvironment.getApplication(), "SN-A");
    }

    @Test
    public void privateThenDeviceRowsEndLoadingAndARestartGoesBackToPublic() {
        adapter.addRecords(Arrays.asList(new RecordEntity(1, 0, 1000)), RecordSource.PublicCloud);
        assertTrue(adapter.isPublicStage());
        adapter.addRecords(Arrays.asList(new RecordEntity(2, 0, 1000)), RecordSource.PrivateCloud);
        assertFalse(adapter.isPublicStage());
        assertTrue(adapter.hasMore());
        adapter.addRecords(Arrays.asList(new RecordEntity(3, 0, 1000)), RecordSource.Local);
        assertFalse(adapter.hasMore());
        // The third row came from the local batch, and its view type is the ordinal of that
        // source.
        assertEquals(RecordSource.Local.ordinal(), adapter.getItemViewType(2));

        // Turning more back on restarts the stages but keeps the three rows already added.
        adapter.setHasMore(true);
        assertTrue(adapter.isPublicStage());
        assertFalse(adapter.isPrivateFinished());
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void onlyPublicRowsAreSelectedAndLeavingEditModeDropsThem() {
        adapter.addRecords(Arrays.asList(new RecordEntity(1, 0, 1000), new RecordEntity(2, 0, 1000)), RecordSource.PublicCloud);
        adapter.addRecords(Arrays.asList(new RecordEntity(3, 0, 1000)), RecordSource.PrivateCloud);
        adapter.setEditMode(true);
        adapter.toggleSelected(0);
        assertFalse(adapter.isAllSelected());
        adapter.toggleSelected(1);
        // Both public rows are now toggled, which counts as all selected: the private row counts
        // neither toward all nor among the selected.
        assertTrue(adapter.isAllSelected());
        assertEquals(2, adapter.getSelectedRecords().size());
        adapter.setEditMode(false);
        assertFalse(adapter.hasSelected());
    }
}
