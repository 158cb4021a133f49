package com.mm.buss.commonmodule.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;

/**
 * Logs in to the device at the address (its hotspot's gateway during soft-AP set-up) and asks it
 * for the Wi-Fi networks it can see, off the main thread. The listener hears 0 with the networks
 * and the login, which it keeps for the later steps, or the SDK error of the login or the query.
 */
public class GetWlanAccessPointTask extends AsyncTask<Void, Void, Integer> {

    public interface OnGetWlanAccessPointListener {
        void onGetWlanAccessPoint(int result, NET_OUT_WLAN_ACCESSPOINT accessPoints, long loginHandle);
    }

    private static final int PORT = 37777;
    private final OnGetWlanAccessPointListener listener;
    private final String ip;
    private final String user;
    private final String password;
    private final NET_OUT_WLAN_ACCESSPOINT accessPoints = new NET_OUT_WLAN_ACCESSPOINT();
    private long loginHandle;

    public GetWlanAccessPointTask(OnGetWlanAccessPointListener listener, String ip, String user, String password) {
        this.listener = listener;
        this.ip = ip;
        this.user = user;
        this.password = password;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer error = new Integer(0);
        loginHandle = INetSDK.LoginEx2(ip, PORT, user, password, 0, null, new NET_DEVICEINFO_Ex(), error);
        if (loginHandle == 0) {
            return INetSDK.GetLastError();
        }
        if (!INetSDK.QueryDevInfo(loginHandle, INetSDK.NET_QUERY_WLAN_ACCESSPOINT, null, accessPoints, null, 5000)) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onGetWlanAccessPoint(result, accessPoints, loginHandle);
        }
    }
}
