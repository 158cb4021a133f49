package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.mobilecommon.mvp.IBasePresenter;

import java.util.ArrayList;

/** The doorbells that ring a chime (a cloud device of type 6), as the cloud relates them. */
public interface AboutDoorBellContract {
    interface View extends IBaseView {
        /** The names of the doorbells; a bell not in the account's cache shows its serial. */
        void showBellList(ArrayList<String> bells);
    }

    interface Presenter extends IBasePresenter {
        /** Reads the chime's serial ("devSN"). */
        void initArguments(Bundle arguments);

        void loadBells();
    }
}
