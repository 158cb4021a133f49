/*
 * Presenter for the device list that forwards each query to a DeviceRepository. A refresh starts a
 * DeviceListTask with the account's getUsername(3) value and token, passing this presenter as the
 * task's callback. The task reports back through deviceListResult, whose result code decides
 * whether the view hears of success, gets a failure toast or hears nothing.
 */
package com.mm.android.base.devicelist.presenter;

import android.content.Context;

import com.cloud.buss.task.DeviceListTask;
import com.mm.android.base.devicelist.contract.DeviceListContract;
import com.mm.android.base.devicelist.data.DeviceRepository;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;

import java.util.List;

public class DeviceListPresenterImpl<T extends DeviceListContract.DeviceListView, F extends DeviceRepository> extends BasePresenter<T> implements DeviceListContract.DeviceListPresenter,  DeviceListTask.DeviceListCallBack {

    private F model;

    public DeviceListPresenterImpl(T view) {
        super(view);
        // The cast is unchecked and erased at runtime, so model is always a plain DeviceRepository
        // whatever F is.
        model = (F) new DeviceRepository();

    }

    @Override
    public List<DeviceInfo> getAllDevices() {
        return model.getAllDevices();
    }

    @Override
    public List<DeviceInfo> getDevicesByName(String filterName) {
        return model.getDevicesByName(filterName);
    }

    @Override
    public void refreshDeviceList(final Context context) {
        String code = AppSession.getAccountService().getUsername(3);
        String token = AppSession.getAccountService().getToken();
        DeviceListTask deviceListTask = new DeviceListTask(context, code, token, this);
        deviceListTask.execute("");
    }

    @Override
    public List<DeviceInfo> getLocalDevices() {
        return model.getLocalDevices();
    }

    @Override
    public List<DeviceInfo> getLocalDevicesByName(String filterName) {
        return model.getLocalDevicesByName(filterName);
    }

    @Override
    public void deviceListResult(int result) {
        LogHelper.i("blue", "deviceListResult over", null);
        // Example: 20000 calls onRefreshSuccess; 40004 and 40005 do nothing; any other code, say
        // 50000, shows the refresh-fail toast with a second argument of 0.
        switch (result) {
            case 20000:
                mViewRef.get().onRefreshSuccess();
                break;
            case 40004:
            case 40005:
                // no toast for these result codes
                break;
            default:
                mViewRef.get().showToastInfo(R.string.cloud_device_list_refresh_fail_toast, 0);
                break;
        }
    }
}
