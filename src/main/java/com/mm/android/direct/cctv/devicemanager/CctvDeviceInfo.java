package com.mm.android.direct.cctv.devicemanager;

import java.io.Serializable;

/**
 * A device found by the LAN search: its name in the list (its serial number, or its IP when it
 * has none), with the serial number and the IP address it reported.
 */
public class CctvDeviceInfo implements Serializable {
    private String name;
    private String serialNumber;
    private String ipAddress;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }
}
