package com.mm.android.direct.cloud.storage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The main-thread answer of a cloud record query: what 1 with the result, else the error in arg1. */
public abstract class CloudQueryCallback extends Handler {
    public CloudQueryCallback() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        onQueryResult(msg);
    }

    public abstract void onQueryResult(Message msg);
}
