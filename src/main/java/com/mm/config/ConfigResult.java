package com.mm.config;

/** The structures that a config query fills, one per value. */
public class ConfigResult {
    public Object[] values;
}
