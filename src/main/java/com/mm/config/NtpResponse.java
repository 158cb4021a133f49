package com.mm.config;

/** The device's answer to an NTP write: 0 or the SDK error code. */
public class NtpResponse {
    public int errorCode;
}
