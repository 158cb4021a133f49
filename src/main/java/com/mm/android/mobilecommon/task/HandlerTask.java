package com.mm.android.mobilecommon.task;

import android.os.Handler;

import com.mm.android.mobilecommon.exception.CloudStatusException;

/**
 * Background work run by AsyncTaskRunner. A CloudStatusException thrown by doTask is sent to the
 * handler (if any) as what 0, arg1 the error code, obj the exception.
 */
public abstract class HandlerTask implements Runnable {
    protected final Handler handler;

    public HandlerTask(Handler handler) {
        this.handler = handler;
    }

    public abstract void doTask() throws CloudStatusException;

    @Override
    public void run() {
        try {
            doTask();
        } catch (CloudStatusException e) {
            if (handler != null) {
                handler.obtainMessage(0, e.errorCode, 0, e).sendToTarget();
            }
        }
    }
}
