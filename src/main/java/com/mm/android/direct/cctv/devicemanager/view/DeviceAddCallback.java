package com.mm.android.direct.cctv.devicemanager.view;

/**
 * What a device detail page hears while a device is added to the signed-in cloud account by its
 * serial: the add began, the device refused the login (SDK error code and login attempts left),
 * the cloud refused the device (700 not registered, 701 already bound to this account, 702 and
 * 703 refused with the message given, 704 device offline, 705 no connection, 706 not supported),
 * or the device was added (its serial). onSaveClicked is the page's save request.
 */
public interface DeviceAddCallback {
    void onAddStarted();

    void onLoginFailed(int errorCode, int leftLogTimes);

    void onCloudAddFailed(int errorCode, Object message);

    void onDeviceAdded(String serial);

    void onSaveClicked();
}
