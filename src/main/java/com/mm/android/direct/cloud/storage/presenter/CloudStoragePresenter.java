/*
 * Builds the cloud storage device list from the signed-in account's local cache: parseIntent reads
 * every cached device, keeps those whose shared flag is 0, and pairs each with its cached
 * channels; getDeviceList returns the result.
 */
package com.mm.android.direct.cloud.storage.presenter;

import android.content.Intent;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract;
import com.mm.android.direct.cloud.storage.model.CloudDeviceItem;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.List;

/** Lists the signed-in user's own cloud devices (not shared ones) with their channels, from the cache. */
public class CloudStoragePresenter<T extends CloudStorageContract.View> extends BasePresenter<T> implements CloudStorageContract.Presenter {
    private final List<CloudDeviceItem> devices = new ArrayList<>();

    public CloudStoragePresenter(T view) {
        super(view);
    }

    @Override
    public void parseIntent(Intent intent) {
        // Refilled on each call, so calling parseIntent again does not duplicate devices; the
        // intent itself is not read.
        devices.clear();
        String user = AppSession.getAccountService().getUsername(3);
        // Needs the view still attached, since the context comes from mViewRef.get().
        ChannelDao channels = ChannelDao.getInstance(mViewRef.get().getContextInfo(), user);
        for (DeviceEntity device : DeviceDao.getInstance(mViewRef.get().getContextInfo(), user).getDeviceList()) {
            if (device.getIsShared() == 0) {
                devices.add(new CloudDeviceItem(device, channels.getChannelListBySN(device.getSN())));
            }
        }
    }

    @Override
    public List<CloudDeviceItem> getDeviceList() {
        // The live list, which the next parseIntent clears and refills.
        return devices;
    }
}
