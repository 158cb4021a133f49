/*
 * A single shared holder, created on the first getInstance call, through which callers share a
 * device name and a selected flag. Each value stays until a setter overwrites it.
 */
package com.mm.android.pad.devicemanager.adddeivce.state;

public class AddDeviceHolder {

    private static AddDeviceHolder mInstance;

    private String deviceName;

    private boolean selected;

    public static AddDeviceHolder getInstance() {
        if (mInstance == null) {
            mInstance = new AddDeviceHolder();
        }
        return mInstance;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isSelected() {
        return selected;
    }
}
