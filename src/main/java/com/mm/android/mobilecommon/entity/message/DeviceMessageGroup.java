package com.mm.android.mobilecommon.entity.message;

import java.util.List;

/** The message sources of one device: its channel ids and its linked accessory (Ap) ids. */
public class DeviceMessageGroup {
    private final String snCode;
    private final List<String> channelIds;
    private final List<String> apIds;

    public DeviceMessageGroup(String snCode, List<String> channelIds, List<String> apIds) {
        this.snCode = snCode;
        this.channelIds = channelIds;
        this.apIds = apIds;
    }

    public String getSnCode() {
        return snCode;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public List<String> getApIds() {
        return apIds;
    }
}
