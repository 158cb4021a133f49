/*
 * Seeds one cloud device for the signed-in account and a second account on the cloud, then checks
 * the add-share page's local refusals, the cloud's answer for unknown and known accounts, and the
 * share list with its cancel. Local refusals are expected to finish within the addShare call, with
 * one toast and no progress dialog left open. Cloud calls are awaited through the page's waiting
 * and finished flags or its shown list.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.cloud.buss.task.DeviceListTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.server.CloudServer;
import com.mm.android.direct.cctv.devicemanager.contract.AddShareContract;
import com.mm.android.direct.cctv.devicemanager.contract.ShareListContract;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.android.service.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sharing a cloud device with another account, the checks before and on the cloud, and removing a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareAccountTest {
    private Context context;
    private CloudServer server;

    static class Page implements AddShareContract.View, ShareListContract.IView {
        /**
         * Every toast is kept as text, with resource ids resolved, so a test can require exactly
         * one message.
         */
        final List<String> toasts = new ArrayList<>();
        boolean finished, waiting;
        List<SharedAccountEntity> shown;

        public void onAddShareFinished() { finished = true; }
        public void showShareList(List<SharedAccountEntity> accounts) { shown = accounts; }
        public Context getContextInfo() { return RuntimeEnvironment.getApplication(); }
        public void showToastInfo(int resId, int code) { toasts.add(getContextInfo().getString(resId)); }
        public void showToastInfo(String msg, int code) { toasts.add(msg); }
        /**
         * waiting follows the progress dialog; the tests wait for it to clear after a cloud call.
         */
        public void showProgressDialog(int resId, boolean cancelable) { waiting = true; }
        public void cancelProgressDialog() { waiting = false; }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSession.newServer(context);
        server.addAccount("bob@example.com", "hash-2");
        server.addDevice("ann@example.com", "SN-S", "Hall", 1);
        TestSession.signIn();
        assertEquals(Integer.valueOf(20000), TestSession.<Integer>await(cb -> new DeviceListTask(context, "ann@example.com",
                AppSession.getAccountService().getToken(), cb::accept).execute("")));
    }

    private static List<SharedAccountEntity> users(String... accounts) {
        List<SharedAccountEntity> list = new ArrayList<>();
        for (String a : accounts) {
            SharedAccountEntity e = new SharedAccountEntity();
            e.setAccount(a);
            list.add(e);
        }
        return list;
    }

    private AddSharePresenter<Page> addPage(Page page, List<SharedAccountEntity> shared) {
        AddSharePresenter<Page> presenter = new AddSharePresenter<>(page);
        Bundle args = new Bundle();
        args.putString("deviceSN", "SN-S");
        // The accounts already shared travel as a serializable list, which the page checks a new
        // account against.
        args.putSerializable("shareUsers", new ArrayList<>(shared));
        presenter.initArguments(args);
        return presenter;
    }

    /**
     * Checks right after addShare returns, with no wait, so these refusals must happen before any
     * cloud call returns.
     */
    private void refused(List<SharedAccountEntity> shared, String account, int message) {
        Page page = new Page();
        addPage(page, shared).addShare(account, context);
        assertEquals(Arrays.asList(context.getString(message)), page.toasts);
        assertFalse(page.finished);
        assertFalse(page.waiting);
    }

    @Test
    public void accountsThePageRefusesNeverReachTheCloud() {
        refused(users(), "", R.string.cloud_device_share_account_empty);
        // The own account is refused even in different letter case.
        refused(users(), "ANN@example.com", R.string.cloud_device_share_self);
        // The duplicate check also ignores case.
        refused(users("bob@example.com"), "Bob@Example.com", R.string.cloud_device_share_already);
        // With six accounts already shared the page refuses another as full.
        refused(users("a1", "a2", "a3", "a4", "a5", "a6"), "bob@example.com", R.string.cloud_device_share_full);
        // None of the refusals changed the device's shares on the cloud.
        assertTrue(server.device("SN-S").sharedTo.isEmpty());
    }

    @Test
    public void unknownAccountIsRefusedByTheCloudAndAKnownOneIsShared() throws Exception {
        Page page = new Page();
        AddSharePresenter<Page> presenter = addPage(page, users());
        presenter.addShare("nobody@example.com", context);
        // The cloud's refusal ends the progress dialog and shows the no-account text as the only
        // toast.
        TestSession.until(() -> !page.waiting);
        assertEquals(Arrays.asList(context.getString(R.string.cloud_device_share_no_account)), page.toasts);
        assertFalse(page.finished);

        presenter.addShare("bob@example.com", context);
        TestSession.until(() -> page.finished);
        assertTrue(page.finished);
        // Only the known account is added to the device's shares.
        assertEquals(Arrays.asList("bob@example.com"), new ArrayList<>(server.device("SN-S").sharedTo));
    }

    @Test
    public void shareListShowsTheCloudsAccountsAndCancellingRemovesOne() throws Exception {
        // The share is made on the cloud directly, so the list page must read it from there.
        server.device("SN-S").sharedTo.add("bob@example.com");
        Page page = new Page();
        ShareListPresenter<Page> presenter = new ShareListPresenter<>(page);
        Bundle args = new Bundle();
        // The list page takes the device in its converted form, built from the entity stored by
        // the device list load.
        args.putSerializable("shareDevice", DeviceDao.getInstance(context, "ann@example.com").getDeviceBySN("SN-S").toDevice());
        presenter.dispatchIntentData(args);
        assertEquals("SN-S", presenter.getDevice().getSN());
        presenter.loadShareList();
        TestSession.until(() -> page.shown != null);
        assertEquals(1, page.shown.size());
        assertEquals("bob@example.com", page.shown.get(0).getAccount());

        // The add page gets the listed accounts and refuses the same one again.
        refused(presenter.getShareUsers(), "bob@example.com", R.string.cloud_device_share_already);

        // Cleared so the wait sees the list reloaded after the cancel.
        page.shown = null;
        presenter.cancelShare(presenter.getShareUsers().get(0));
        TestSession.until(() -> page.shown != null);
        assertTrue(page.shown.isEmpty());
        assertTrue(server.device("SN-S").sharedTo.isEmpty());
    }
}
