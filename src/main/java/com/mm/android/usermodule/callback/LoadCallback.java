package com.mm.android.usermodule.callback;

import android.os.Message;

/**
 * The answer of a cloud account call, on the main thread: what 1 is success (obj the result, if
 * any); otherwise obj is a CloudStatusException with the server's code.
 */
public interface LoadCallback {
    void onResult(Message msg);
}
