package com.company.NetSDK;

// Part of the device SDK stand-in: builds the 7-day by 6-period time tables that the SDK
// structures carry.
final class Sections {
    static CFG_TIME_SECTION[][] cfg() {
        CFG_TIME_SECTION[][] t = new CFG_TIME_SECTION[7][6];
        for (CFG_TIME_SECTION[] day : t) for (int i = 0; i < day.length; i++) day[i] = new CFG_TIME_SECTION();
        return t;
    }

    static SDK_TSECT[][] sdk() {
        SDK_TSECT[][] t = new SDK_TSECT[7][6];
        for (SDK_TSECT[] day : t) for (int i = 0; i < day.length; i++) day[i] = new SDK_TSECT();
        return t;
    }
}
