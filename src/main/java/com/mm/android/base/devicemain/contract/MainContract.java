package com.mm.android.base.devicemain.contract;

import android.os.Bundle;

import com.mm.android.base.devicemain.DeviceMainNavigator.DeviceAction;
import com.mm.android.direct.gdmssphone.model.MenuItem;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.List;

/** The main activity with its left menu, and the presenter that keeps the menu and picks pages. */
public interface MainContract {

    interface View extends IBaseView {
        /** Shows page with data as its arguments (null: none) and highlights its menu row. */
        void goToPage(DeviceAction page, Bundle data);

        /** The menu rows in their order. */
        void updateMenuList(List<MenuItem> menuItems);
    }

    interface Presenter extends IBasePresenter {
    }
}
