package com.mm.android.direct.commonmodule.c2dm;

/** Told when a push message has arrived and been stored. */
public interface PushListener {
    void onReceive();
}
