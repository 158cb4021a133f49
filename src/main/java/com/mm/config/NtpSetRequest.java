package com.mm.config;

import com.company.NetSDK.CFG_NTP_INFO;

/** Writes the time-sync config named by protocol at index (-1 for the device). */
public class NtpSetRequest {
    public int index;
    public String protocol;
    public CFG_NTP_INFO info;
}
