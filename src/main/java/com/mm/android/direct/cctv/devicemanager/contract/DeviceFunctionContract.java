package com.mm.android.direct.cctv.devicemanager.contract;

import android.os.Bundle;

import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.buss.module.device.DeviceStateInfo;
import com.mm.data.DeviceInfo;

import java.util.List;

/**
 * The device function page: the device it shows (local, or cloud with an id of 1000000 and up)
 * and the queries behind its entries. Results come back to the page on the main thread; a style
 * or result of 0 means success, anything else is the SDK or server error code.
 */
public interface DeviceFunctionContract {

    interface IView extends IBaseView {
        /** A Bundle for the upgrade page of a cloud device. */
        void onUpgradeResult(Object deviceVersionObj);

        void onDeviceStateResult(DeviceStateInfo deviceState);

        void onDeviceVersionResult(String softVersion, String dateTime, DeviceVersion deviceVersion);

        void onQueryDiskResult(int style, SDK_HARDDISK_STATE diskInfo);

        void onConfigResult(int style, boolean boot, boolean manager);

        void onQueryAlarmOutModeResult(int style, TRIGGER_MODE_CONTROL[] triggerModes);

        void onQueryAlarmOutStateResult(int style, ALARM_CONTROL[] alarmControls);

        void onShareListResult(List<SharedAccountEntity> shareArray);

        void onGetAlarmboxTimeResult(int style, NET_CFG_ARMSCHEDULE_INFO info);

        void onBeSharedResult(boolean isBeShared);

        /** index is the box's 1-based sound level. */
        void onGetAlarmboxSoundResult(int style, int index);

        void onSetAlarmboxSoundResult(int style);
    }

    interface IPresenter {
        /** Reads the device id ("id") the device manager opened the page with. */
        void initArguments(Bundle arguments);

        DeviceInfo getDevice();

        /** Reads the device again after it was edited. */
        void reloadDevice();

        void queryShareInfo();

        void queryDeviceVersion();

        void release();

        void upgradeDevice();

        void queryAlarmOut();

        void queryDiskInfo();

        void queryAlarmboxTime();

        void queryAlarmboxSound();

        /** index is the 0-based position in the close, middle, high list. */
        void setAlarmboxSound(int index);
    }
}
