package com.mm.android.direct.cloud.storage.model;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;

import java.util.List;

/** A cloud device with its channels, as the cloud storage device list shows it. */
public class CloudDeviceItem {
    public final DeviceEntity device;
    private final List<ChannelEntity> channels;

    public CloudDeviceItem(DeviceEntity device, List<ChannelEntity> channels) {
        this.device = device;
        this.channels = channels;
    }

    public DeviceEntity getDevice() {
        return device;
    }

    public List<ChannelEntity> getChannels() {
        return channels;
    }
}
