package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

/** The tone a doorbell's chimes play, as the cloud keeps it: a position in the page's tone list. */
public interface RingSoundConfigContract {
    interface IView extends IBaseView {
        void showRingSound(int sound);

        void goBack();
    }

    interface Presenter extends IBasePresenter {
        /** Reads the doorbell's serial ("devSN"). */
        void dispatchIntentData(Bundle arguments);

        void loadRingSound();

        /** Saves the tone; the page goes back when the cloud took it. */
        void setRingSound(int sound);
    }
}
