package com.mm.android.direct.cloud.storage.contract;

import android.content.Intent;

import com.mm.android.direct.cloud.storage.model.CloudDeviceItem;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.List;

/** The list of the user's cloud devices and channels for which cloud storage can be opened. */
public interface CloudStorageContract {
    interface View extends IBaseView {
    }

    interface Presenter extends IBasePresenter {
        void parseIntent(Intent intent);

        List<CloudDeviceItem> getDeviceList();
    }
}
