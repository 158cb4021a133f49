package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

/** A chime's volume as the cloud keeps it: 0 silent, 60 low, 80 normal, 100 loud. */
public interface RingVolumeConfigContract {
    interface IView extends IBaseView {
        void showRingVolume(int alarmVolume);

        void goBack();
    }

    interface Presenter extends IBasePresenter {
        /** Reads the chime's serial ("devSN"). */
        void dispatchIntentData(Bundle arguments);

        void loadRingVolume();

        /** Saves the volume; the page goes back when the cloud took it. */
        void setRingVolume(int volume);
    }
}
