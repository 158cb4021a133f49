package com.mm.buss.commonmodule.cloud;

/** Told how setting a device's cloud upgrade switches went: 20000, or the SDK error. */
public interface CloudUpdateListener {
    void onUpdateResult(int result);
}
