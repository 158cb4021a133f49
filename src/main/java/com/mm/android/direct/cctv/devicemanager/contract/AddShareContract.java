package com.mm.android.direct.cctv.devicemanager.contract;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

/** Shares a cloud device with another account. */
public interface AddShareContract {
    interface View extends IBaseView {
        void onAddShareFinished();
    }

    interface Presenter extends IBasePresenter {
        /** Reads the device's serial ("deviceSN") and the accounts it is shared with ("shareUsers"). */
        void initArguments(Bundle arguments);

        /**
         * Shares the device with the account unless it is empty, the signed-in account, already
         * shared with, or the device is shared with the most accounts the cloud allows; the cloud
         * then refuses an account it does not know.
         */
        void addShare(String account, Context context);
    }
}
