package com.mm.android.direct.cloud.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.mm.android.mobilecommon.eventbus.event.LoginByOtherEvent;
import com.mm.android.mobilecommon.eventbus.event.login.ReLoginEvent;

/**
 * Bound while the main page lives. It listens to the cloud session: a login of the same account
 * elsewhere posts LoginByOtherEvent, an invalid token posts ReLoginEvent("0").
 */
public class MultiLoginListenerService extends Service implements LCSDK_RestApi.SessionListener {
    private final IBinder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        LCSDK_RestApi.getInstance().setSessionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LCSDK_RestApi.getInstance().setSessionListener(null);
        super.onDestroy();
    }

    @Override
    public void onSessionError(int code) {
        if (code == 40005) {
            new LoginByOtherEvent("login_by_other").post();
        } else {
            new ReLoginEvent("0").post();
        }
    }
}
