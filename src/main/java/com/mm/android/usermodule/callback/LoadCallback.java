package com.mm.android.usermodule.callback;

import android.os.Message;

/**
 * The answer of a cloud call, on the main thread: what 1 is success (obj the result, if any);
 * otherwise obj is a CloudStatusException with the server's code. A cancelled callback is not
 * called any more.
 */
public abstract class LoadCallback {
    private volatile boolean canceled;

    public abstract void onResult(Message msg);

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
