package com.mm.buss.config.blinddetect;

/** What a blind detection page is told when a config save finishes: 0 or the SDK error code. */
public final class BlindDetectSetListener {
    public interface Callback {
        void onSetResult(int result);
    }

    private BlindDetectSetListener() {
    }
}
