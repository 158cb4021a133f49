package com.mm.data;

/** A door station (strategy 1): its push subscription state and camera kind. */
public class CameraDevice extends DeviceInfo {
    private int pushState;
    private int cameraType;

    public int getPushState() {
        return pushState;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }
}
