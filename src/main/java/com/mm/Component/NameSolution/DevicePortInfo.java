package com.mm.Component.NameSolution;

/** The address and port under which NameSolution reaches a device (filled by the native side). */
public class DevicePortInfo {
    public String ip;
    public int port;
}
