package com.mm.android.messagemodule.callback;

import android.os.Message;

import java.util.List;

/**
 * Takes a paged list load on the main thread: onLoaded gets each page; then, while hasMore,
 * loadData asks for the next page, and at the end onFinished gets the outcome. The final message
 * has arg1 1 for success or the error code, and arg2 1 when there is something to show (messages
 * or an error), 0 when the load found nothing.
 */
public abstract class MessageListCallback<T> extends MessageHandler {
    public static final int WHAT_FINISHED = 1;

    public abstract void loadData();

    public abstract void onLoaded(List<T> messages);

    public abstract void onFinished(boolean flag, Message msg);

    public abstract boolean hasMore();

    @Override
    public void handleBusinessMessage(Message msg) {
        if (msg.what == WHAT_FINISHED) {
            onFinished(msg.arg2 == 1, msg);
        }
    }
}
