package com.mm.android.direct.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.service.AppSession;

/**
 * Whether this install's push id was accepted by the cloud server. It is kept with the id it was
 * sent for, so a new push id counts as not sent.
 */
public class CloudPushStatus {
    private static SharedPreferences prefs() {
        return AppSession.getAppProvider().getAppContext().getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
    }

    public static boolean isPushIdSent() {
        String token = FirebaseInstanceId.getInstance().getToken();
        return token != null && token.equals(prefs().getString("sent_push_id", null));
    }

    public static void setPushIdSent(boolean sent) {
        prefs().edit().putString("sent_push_id", sent ? FirebaseInstanceId.getInstance().getToken() : null).apply();
    }
}
