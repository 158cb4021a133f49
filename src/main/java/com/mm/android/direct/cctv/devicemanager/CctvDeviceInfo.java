package com.mm.android.direct.cctv.devicemanager;

import java.io.Serializable;

/**
 * A device found by the LAN search: its key (serial number, or IP when it has none), which the
 * list shows as its name, with the serial number and the IP address it reported.
 */
public class CctvDeviceInfo implements Serializable {
    private String id;
    private String serialNumber;
    private String ipAddress;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return id;
    }

    public void setSerialNo(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setIp(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
