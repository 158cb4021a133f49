/*
 * Declares the play module's data access: window and split counts; device and channel lookups by
 * id, serial, number or index; the stored preview memory list; and the current preview group.
 */
package com.mm.android.playmodule.model;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.mm.data.CameraDevice;
import com.mm.data.ChannelInfo;
import com.mm.data.DeviceInfo;
import com.mm.data.PreviewGroup;

import java.util.List;

public interface PlayDataSource {
    int getWindowCount();

    ChannelInfo getChannelInfo(int deviceId, int channelNo);

    CameraDevice getCameraDevice(int id);

    void deleteAllMemoryPreview2();

    List<ChannelEntity> getChannelListBySN(String sn);

    List<MemoryPreviewEntity> getMemoryPreviewList2();

    /**
     * Returns the stored ChannelEntity, while getChannelInfoById returns a ChannelInfo for the
     * same kind of id.
     */
    ChannelEntity getChannelById(int channelId);

    ChannelInfo getChannelInfoById(int id);

    void addMemoryPreview(MemoryPreviewEntity memoryPreviewEntity);

    DeviceInfo getDeviceInfo(int id);

    /**
     * The channel at a given number on the device with this serial.
     */
    ChannelEntity getChannelBySNAndNum(String sn, int num);

    DeviceEntity getCloudDeviceById(int onLineDeviceId);

    int getSplitCount();

    DeviceEntity getDeviceBySN(String deviceName);

    PreviewGroup getCurrentGroup();

    void saveMemoryPreview(PreviewGroup currentGroup);

    DeviceInfo getDeviceInfoByIndex(int selectedIndex);

}
