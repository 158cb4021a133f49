/*
 * Lists the accounts a device is shared with and removes one on the cloud. dispatchIntentData must
 * run first, because both cloud calls read the serial of the device it takes from the
 * "shareDevice" argument. A successful cancelShare reloads the list, which replaces shareUsers and
 * hands the page a copy. After release, page() returns null, so cloud answers that arrive late are
 * dropped.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.cctv.devicemanager.contract.ShareListContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

/** The accounts an owned cloud device is shared with, listed and unshared on the cloud. */
public class ShareListPresenter<T extends ShareListContract.IView> extends BasePresenter<T> implements ShareListContract.Presenter {
    private DeviceEntity device;
    private final ArrayList<SharedAccountEntity> shareUsers = new ArrayList<>();
    private boolean released;

    public ShareListPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Bundle arguments) {
        DeviceInfo info = arguments == null ? null : (DeviceInfo) arguments.getSerializable("shareDevice");
        device = info == null ? null : info.getEntity();
    }

    @Override
    public DeviceEntity getDevice() {
        return device;
    }

    @Override
    public ArrayList<SharedAccountEntity> getShareUsers() {
        // A copy, so callers can't change shareUsers; loadShareList also hands the page one of
        // these.
        return new ArrayList<>(shareUsers);
    }

    /** The page while it still wants results. */
    private T page() {
        // Every cloud answer goes through this: once release has run, results are dropped even
        // while the page is still referenced.
        return released ? null : mViewRef.get();
    }

    @Override
    public void loadShareList() {
        DeviceConfigCall.sendForList("shareList", DeviceConfigCall.params("sn", device.getSN()), (code, data) -> {
            T view = page();
            Context context = view == null ? null : view.getContextInfo();
            if (context == null) {
                return;
            }
            // A failed load leaves the previous shareUsers as they were.
            if (code != 20000 || data == null) {
                view.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            // The list is replaced rather than appended to, so repeated loads don't duplicate
            // accounts; from each row of data only its "account" string is kept.
            shareUsers.clear();
            for (int i = 0; i < data.length(); i++) {
                SharedAccountEntity account = new SharedAccountEntity();
                account.setAccount(data.optJSONObject(i).optString("account"));
                shareUsers.add(account);
            }
            view.showShareList(getShareUsers());
        });
    }

    @Override
    public void cancelShare(SharedAccountEntity account) {
        T view = page();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, false);
        }
        DeviceConfigCall.send("cancelShare", DeviceConfigCall.params("sn", device.getSN(), "account", account.getAccount()), (code, data) -> {
            T page = page();
            Context context = page == null ? null : page.getContextInfo();
            if (context == null) {
                return;
            }
            // The dialog is cancelled before the reload, because loadShareList shows none of its
            // own.
            page.cancelProgressDialog();
            if (code != 20000) {
                page.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            // The list is refreshed from the cloud rather than trimmed locally, so the page shows
            // what the cloud now holds.
            loadShareList();
        });
    }

    @Override
    public void release() {
        // Only a flag: cloud calls already sent still answer, but their callbacks return early
        // through page().
        released = true;
    }
}
