package com.mm.android.mobilecommon.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A main-thread handler tied to a page: results that arrive after the page is gone are dropped. */
public abstract class ViewBoundHandler extends Handler {
    private final WeakReference<?> viewRef;

    public ViewBoundHandler(WeakReference<?> viewRef) {
        super(Looper.getMainLooper());
        this.viewRef = viewRef;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (viewRef != null && viewRef.get() != null) {
            handleBusiness(msg);
        }
    }

    protected abstract void handleBusiness(Message msg);
}
