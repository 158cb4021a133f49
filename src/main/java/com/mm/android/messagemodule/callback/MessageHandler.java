package com.mm.android.messagemodule.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the results of the message loads on the main thread: each message sent to it reaches
 * handleBusinessMessage, until release drops the queued ones and any that come later.
 */
public abstract class MessageHandler extends Handler {
    private volatile boolean released;

    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!released) {
            handleBusinessMessage(msg);
        }
    }

    public abstract void handleBusinessMessage(Message msg);

    public void release() {
        released = true;
        removeCallbacksAndMessages(null);
    }

    public boolean isReleased() {
        return released;
    }
}
