package com.mm.config;

/** Reads the time-sync config named by protocol ("NTP") at index (-1 for the device). */
public class NtpQueryRequest {
    public int index;
    public String protocol;
}
