package com.mm.android.direct.cloud;

import android.content.Context;

import com.mm.android.direct.cloud.helper.CloudPushStatus;

/** The app's cloud layer: set up once per signed-in start with the application context. */
public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    private Context context;

    public static CloudManager getInstance() {
        return instance;
    }

    /** keepPushState false forgets that the push id was sent, so it is sent again. */
    public void init(Context context, boolean keepPushState) {
        this.context = context.getApplicationContext();
        if (!keepPushState) {
            CloudPushStatus.setPushIdSent(false);
        }
    }

    public Context getContext() {
        return context;
    }
}
