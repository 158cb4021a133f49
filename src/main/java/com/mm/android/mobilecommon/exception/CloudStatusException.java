package com.mm.android.mobilecommon.exception;

/** A failed call to the cloud server, with the server's error code. */
public class CloudStatusException extends Exception {
    public final int errorCode;

    public CloudStatusException(int errorCode) {
        this(errorCode, "cloud error " + errorCode);
    }

    public CloudStatusException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
