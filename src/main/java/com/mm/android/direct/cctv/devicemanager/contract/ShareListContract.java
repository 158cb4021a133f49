package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

import java.util.ArrayList;
import java.util.List;

/** The accounts a cloud device is shared with. */
public interface ShareListContract {
    interface IView extends IBaseView {
        void showShareList(List<SharedAccountEntity> accounts);
    }

    interface Presenter extends IBasePresenter {
        /** Reads the device ("shareDevice", the app's device of a cloud device). */
        void dispatchIntentData(Bundle arguments);

        void loadShareList();

        /** Stops sharing with the account, then loads the list again. */
        void cancelShare(SharedAccountEntity account);

        DeviceEntity getDevice();

        /** The accounts the last load found. */
        ArrayList<SharedAccountEntity> getShareUsers();

        /** Results that arrive later are dropped. */
        void release();
    }
}
