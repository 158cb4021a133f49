/*
 * Declares the device list presenter and view: the presenter returns device lists, whole or
 * filtered by name, from two sources (plain and local) and starts a refresh, whose success reaches
 * the view through onRefreshSuccess.
 */
package com.mm.android.base.devicelist.contract;

import android.content.Context;

import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.data.DeviceInfo;

import java.util.List;

public interface DeviceListContract {
    interface DeviceListPresenter extends IBasePresenter {
        List<DeviceInfo> getAllDevices();

        List<DeviceInfo> getDevicesByName(String name);

        void refreshDeviceList(Context context);

        List<DeviceInfo> getLocalDevices();

        List<DeviceInfo> getLocalDevicesByName(String name);
    }

    interface DeviceListView extends IBaseView {
        void onRefreshSuccess();
    }
}
