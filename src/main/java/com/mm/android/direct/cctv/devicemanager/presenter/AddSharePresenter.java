/*
 * Sends a share request to the cloud's shareDevice call and keeps the page's copy of the share
 * list in step. initArguments takes the device serial and the current shares. addShare runs check,
 * shows a wait dialog and sends the serial and account. On success the account is appended to
 * shareUsers, so a second add of the same account is refused locally.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.direct.cctv.devicemanager.contract.AddShareContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a cloud device with another account. The page's own checks come first (an account, not
 * the signed-in one, not shared with yet, fewer than the most shares); the cloud then knows the
 * account or not.
 */
public class AddSharePresenter<T extends AddShareContract.View> extends BasePresenter<T> implements AddShareContract.Presenter {
    /** The most accounts one device can be shared with; the share list shows it as "/6". */
    public static final int MAX_SHARES = 6;
    /**
     * The cloud's reply code for an account it does not know; it gets its own message instead of
     * the general error text.
     */
    private static final int NO_ACCOUNT = 23001;
    private String deviceSN;
    /**
     * Empty when the bundle carries no list, so check still works; otherwise the list from the
     * bundle, with successful adds appended to it.
     */
    private List<SharedAccountEntity> shareUsers = new ArrayList<>();

    public AddSharePresenter(T view) {
        super(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        deviceSN = arguments.getString("deviceSN");
        if (arguments.getSerializable("shareUsers") != null) {
            shareUsers = (List<SharedAccountEntity>) arguments.getSerializable("shareUsers");
        }
    }

    /** The text that refuses the account, or 0 when it may be sent to the cloud. */
    private int check(String account) {
        if (TextUtils.isEmpty(account)) {
            return R.string.cloud_device_share_account_empty;
        }
        // Comparisons ignore case, so "user1" and "USER1" count as the same account, here and in
        // the loop below.
        if (account.equalsIgnoreCase(AppSession.getAccountService().getUsername(3))) {
            return R.string.cloud_device_share_self;
        }
        for (SharedAccountEntity user : shareUsers) {
            if (account.equalsIgnoreCase(user.getAccount())) {
                return R.string.cloud_device_share_already;
            }
        }
        // Checked last, so an account already in the list is reported as such even when the list
        // is full; with six shares any other account is refused.
        return shareUsers.size() >= MAX_SHARES ? R.string.cloud_device_share_full : 0;
    }

    @Override
    public void addShare(final String account, Context context) {
        T view = mViewRef.get();
        if (view == null) {
            return;
        }
        // A refusal only shows its text with code 0; neither the wait dialog nor the cloud call is
        // reached.
        int refused = check(account);
        if (refused != 0) {
            view.showToastInfo(refused, 0);
            return;
        }
        // The callback reads error text through the application context, not through the context
        // passed in.
        final Context appContext = context.getApplicationContext();
        view.showProgressDialog(R.string.common_msg_wait, false);
        DeviceConfigCall.send("shareDevice", DeviceConfigCall.params("sn", deviceSN, "account", account), (code, data) -> {
            T page = mViewRef.get();
            if (page == null) {
                return;
            }
            page.cancelProgressDialog();
            if (code == 20000) {
                SharedAccountEntity added = new SharedAccountEntity();
                added.setAccount(account);
                // Only the account is filled in; the entry makes later checks count it as a
                // duplicate and toward the limit.
                shareUsers.add(added);
                page.showToastInfo(R.string.cloud_device_share_success, 20000);
                page.onAddShareFinished();
            } else if (code == NO_ACCOUNT) {
                page.showToastInfo(R.string.cloud_device_share_no_account, code);
            } else {
                page.showToastInfo(ErrorMessages.getErrorMessage(code, appContext), code);
            }
        });
    }
}
