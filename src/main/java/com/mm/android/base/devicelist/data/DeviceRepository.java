/*
 * Gathers DeviceInfo lists from two sources. One is DeviceManager, queried once for each of device
 * types 0, 1 and 2. The other is a per-account DeviceDao, whose entities become DeviceInfo through
 * toDevice. Each method builds a new ArrayList on every call.
 */
package com.mm.android.base.devicelist.data;

import android.text.TextUtils;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceRepository {

    /**
     * Result order is type 0, then type 1, then type 2; nothing is de-duplicated, so a device
     * returned under two types would appear twice.
     */
    public List<DeviceInfo> getAllDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        List<DeviceInfo> normalDevices = DeviceManager.getInstance().getDevicesByType(0);
        devices.addAll(normalDevices);
        List<DeviceInfo> cctvDevices = DeviceManager.getInstance().getDevicesByType(1);
        devices.addAll(cctvDevices);
        List<DeviceInfo> containProDevices = DeviceManager.getInstance().getDevicesByType(2);
        devices.addAll(containProDevices);
        return devices;
    }

    /**
     * Same three-type order as getAllDevices; the name matching itself is left to
     * DeviceManager.getDevicesByNameAndType.
     */
    public List<DeviceInfo> getDevicesByName(String filterName) {
        List<DeviceInfo> devices = new ArrayList<>();
        List<DeviceInfo> normalDevices = DeviceManager.getInstance().getDevicesByNameAndType(filterName, 0);
        devices.addAll(normalDevices);
        List<DeviceInfo> cctvDevices = DeviceManager.getInstance().getDevicesByNameAndType(filterName, 1);
        devices.addAll(cctvDevices);
        List<DeviceInfo> containProDevices = DeviceManager.getInstance().getDevicesByNameAndType(filterName,2);
        devices.addAll(containProDevices);
        return devices;
    }

    public List<DeviceInfo> getLocalDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        // The local store is read only when the account has a non-empty token and
        // CommonUtility.isPadLite() is false; otherwise the list comes back empty. The DAO is
        // opened with the app context and the account's getUsername(3) value.
        if (!TextUtils.isEmpty(AppSession.getAccountService().getToken()) && !CommonUtility.isPadLite()) {
            DeviceDao deviceDao = DeviceDao.getInstance(AppSession.getAppProvider().getAppContext(), AppSession.getAccountService().getUsername(3));
            List<DeviceEntity> localDeviceList = deviceDao.getALLDeviceList();
            for (DeviceEntity deviceEntity : localDeviceList) {
                DeviceInfo tempDev = deviceEntity.toDevice();
                devices.add(tempDev);
            }
        }
        return devices;
    }

    public List<DeviceInfo> getLocalDevicesByName(String filterName) {
        List<DeviceInfo> devices = new ArrayList<>();
        // Gated on a non-empty token alone; the filter string goes to getAllDeviceListLikeName
        // unchanged, and an absent token gives an empty list.
        if (!TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
            DeviceDao deviceDao = DeviceDao.getInstance(AppSession.getAppProvider().getAppContext(), AppSession.getAccountService().getUsername(3));
            List<DeviceEntity> localDeviceList = deviceDao.getAllDeviceListLikeName(filterName);
            for (DeviceEntity deviceEntity : localDeviceList) {
                DeviceInfo tempDev = deviceEntity.toDevice();
                devices.add(tempDev);
            }
        }
        return devices;
    }
}
