package com.mm.buss.commonmodule.cloud;

import android.os.AsyncTask;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.CFG_CLOUD_UPGRADE_INFO;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.logic.utility.DeviceTypeUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sets whether a just-initialised device looks for upgrades on the cloud's inner and outer
 * servers. Run with the device's MAC, user and password: the device is found on the LAN by its
 * MAC, logged in to, and given the two switches. The listener hears 20000, the SDK error, or -1 when the device is not on
 * the LAN.
 */
public class CloudUpdateTask extends AsyncTask<String, Void, Integer> {
    private static final int OK = 20000;
    private static final int PORT = 37777;
    private static final int SEARCH_SECONDS = 5;
    /** The device did not answer the LAN search. */
    private static final int NOT_FOUND = -1;
    private final boolean internalEnable;
    private final boolean externalEnable;
    private final CloudUpdateListener listener;

    public CloudUpdateTask(boolean internalEnable, boolean externalEnable, CloudUpdateListener listener) {
        this.internalEnable = internalEnable;
        this.externalEnable = externalEnable;
        this.listener = listener;
    }

    /** params: MAC, user, password. */
    @Override
    protected Integer doInBackground(String... params) {
        String ip = findIp(params[0]);
        if (ip == null) {
            return NOT_FOUND;
        }
        long handle = INetSDK.LoginEx2(ip, PORT, params[1], params[2], 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
        if (handle == 0) {
            return INetSDK.GetLastError();
        }
        CFG_CLOUD_UPGRADE_INFO info = new CFG_CLOUD_UPGRADE_INFO();
        info.bInternalEnable = internalEnable;
        info.bExternalEnable = externalEnable;
        boolean set = INetSDK.SetNewDevConfig(handle, "CloudUpgrade", -1, info, new Integer(0), new Integer(0), 5000);
        int result = set ? OK : INetSDK.GetLastError();
        INetSDK.Logout(handle);
        return result;
    }

    /** The LAN address of the device with the MAC, searched for a few seconds; null if not found. */
    private static String findIp(final String mac) {
        final String[] ip = new String[1];
        final CountDownLatch found = new CountDownLatch(1);
        long search = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX info) {
                if (ip[0] == null && mac.equalsIgnoreCase(DeviceTypeUtils.bytesToString(info.szMac))) {
                    ip[0] = DeviceTypeUtils.bytesToString(info.szIP);
                    found.countDown();
                }
            }
        });
        try {
            found.await(SEARCH_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (search != 0) {
            INetSDK.StopSearchDevices(search);
        }
        return ip[0];
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onUpdateResult(result);
        }
    }
}
