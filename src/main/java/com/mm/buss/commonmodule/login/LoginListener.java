package com.mm.buss.commonmodule.login;

/** Told by DeviceLoginManager when a logged-in device drops its connection. */
public interface LoginListener {
    void onDisconnect(String address, int port, String deviceId);
}
