/*
 * Logs in to the device at its soft-AP address on port 37777 and writes the chosen access point's
 * SSID, auth mode and encryption, with the given Wi-Fi password, as the device's WLAN config. All
 * SDK work runs in doInBackground, and onPostExecute hands 1 or 0 to the callback on the main
 * thread. The SDK error code is not passed on, so the callback cannot tell a failed login from a
 * refused config.
 */
package com.mm.buss.commonmodule.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_WLAN_INFO;

import java.nio.charset.StandardCharsets;

/**
 * Hands the device at the address (in its own hotspot) the Wi-Fi network it is to join, off the
 * main thread. The callback hears 1 when the device took the network, 0 when it did not.
 */
public class SoftApWifiTask extends AsyncTask<Void, Void, Integer> {

    public interface Callback {
        void onResult(int result);
    }

    private static final int PORT = 37777;
    private final Callback callback;
    private final String ip;
    private final String user;
    private final String password;
    private final NET_WLAN_ACCESSPOINT_INFO accessPoint;
    private final String wifiPassword;

    public SoftApWifiTask(Callback callback, String ip, String user, String password,
                          NET_WLAN_ACCESSPOINT_INFO accessPoint, String wifiPassword) {
        this.callback = callback;
        this.ip = ip;
        this.user = user;
        this.password = password;
        this.accessPoint = accessPoint;
        this.wifiPassword = wifiPassword;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A failed login (handle 0) returns 0 at once, so there is no handle to log out.
        long handle = INetSDK.LoginEx2(ip, PORT, user, password, 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
        if (handle == 0) {
            return 0;
        }
        SDKDEV_WLAN_INFO wlan = new SDKDEV_WLAN_INFO();
        wlan.bEnable = true;
        // The SSID is copied byte for byte, up to the shorter of the two arrays.
        System.arraycopy(accessPoint.szSSID, 0, wlan.szSSID, 0, Math.min(accessPoint.szSSID.length, wlan.szSSID.length));
        byte[] key = (wifiPassword == null ? "" : wifiPassword).getBytes(StandardCharsets.UTF_8);
        // The key is cut to one byte less than szKeys, so the last byte stays zero; with a 64-byte
        // array, a 70-byte password sends its first 63 bytes. A null password is sent as an empty
        // key.
        System.arraycopy(key, 0, wlan.szKeys, 0, Math.min(key.length, wlan.szKeys.length - 1));
        wlan.nAuthMode = accessPoint.nAuthMode;
        wlan.nEncrAlgr = accessPoint.nEncrAlgr;
        boolean set = INetSDK.SetDevConfig(handle, INetSDK.SDK_DEV_WLAN_CFG, -1, wlan, 5000);
        // Logout runs whether or not the write succeeded, so the handle is released before the
        // result is returned.
        INetSDK.Logout(handle);
        return set ? 1 : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
