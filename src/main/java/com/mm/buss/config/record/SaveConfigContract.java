package com.mm.buss.config.record;

/** What a record plan page is told when a save finishes: 0 or the SDK error code. */
public final class SaveConfigContract {
    public interface SaveConfigCallback {
        void onSaveResult(int result);
    }

    private SaveConfigContract() {
    }
}
