package com.mm.config;

/** Which device config to read: the SDK config command (type) and the channel. */
public class ConfigRequest {
    public int type;
    public int channel;
}
