package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

import java.util.ArrayList;
import java.util.List;

/** The chimes that a doorbell (a cloud device of type 5) rings, as the cloud relates them. */
public interface AboutRingContract {
    interface View extends IBaseView {
        /** The serials of the related chimes. */
        void showRingList(List<String> bells);
    }

    interface Presenter extends IBasePresenter {
        /** Reads the doorbell ("deviceEntity"). */
        void initArguments(Bundle arguments);

        void loadRings();

        DeviceEntity getDevice();

        /** The serials of the chimes the last load found. */
        ArrayList<String> getRelatedRingList();

        /** Unties the chimes of these serials from the doorbell, then loads the list again. */
        void cancelRelation(List<String> rings);
    }
}
