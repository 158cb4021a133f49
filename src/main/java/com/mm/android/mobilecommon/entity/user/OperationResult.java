package com.mm.android.mobilecommon.entity.user;

/** The outcome of an account operation that the server accepted: it may still be an error or cancelled. */
public class OperationResult {
    private final boolean error;
    private final boolean cancelled;

    public OperationResult(boolean error, boolean cancelled) {
        this.error = error;
        this.cancelled = cancelled;
    }

    public boolean isError() {
        return error;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
