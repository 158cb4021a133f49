package com.mm.data;

/** What a device config page holds while open; it holds nothing that needs freeing yet. */
public class ConfigHelper {

    public void release() {
    }
}
