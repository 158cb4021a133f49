package com.mm.config;

import com.company.NetSDK.CFG_NTP_INFO;

/** Receives the NTP config that a query reads. */
public class NtpGetRequest {
    public CFG_NTP_INFO info;
}
