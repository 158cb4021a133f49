package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

import java.util.List;

/** Picks more chimes for a doorbell from the account's own chimes. */
public interface AddRingContract {
    interface View extends IBaseView {
        void goBack();
    }

    interface Presenter extends IBasePresenter {
        /** Reads the doorbell's serial ("devSN") and the chimes it already rings ("aboutedRingList"). */
        void initArguments(Bundle arguments);

        /** The account's own chimes that the doorbell does not ring yet. */
        List<DeviceEntity> getDeviceList();

        /** Ties the chimes of these serials to the doorbell; the page goes back when the cloud took them. */
        void saveRelatedRings(List<String> rings);
    }
}
