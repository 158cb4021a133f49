package com.mm.buss.commonmodule.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;

import java.nio.charset.StandardCharsets;

/**
 * Asks the uninitialised device with the given MAC on the LAN for the rule its password must
 * follow, off the main thread; the callback hears 20000 and the rule, or the SDK error.
 */
public class GetPwdSpecTask extends AsyncTask<String, Void, Integer> {
    private static final int OK = 20000;
    private final String mac;
    private final PwdSpecCallback callback;
    private final NET_OUT_PWD_SPECI pwdSpec = new NET_OUT_PWD_SPECI();

    public GetPwdSpecTask(String mac, PwdSpecCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        NET_IN_PWD_SPECI in = new NET_IN_PWD_SPECI();
        byte[] b = mac.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, in.szMac, 0, Math.min(b.length, in.szMac.length - 1));
        return INetSDK.GetPwdSpecs(in, pwdSpec, 5000, null) ? OK : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onPwdSpecResult(result, pwdSpec);
        }
    }
}
