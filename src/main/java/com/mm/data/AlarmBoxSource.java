/*
 * Adds to DeviceInfo a replaceable list of the box's parts, plus extra, location and description
 * texts that can only be read.
 */
package com.mm.data;

import java.util.ArrayList;

/** An alarm box (strategy 2) with the parts read from it. */
public class AlarmBoxSource extends DeviceInfo {
    /**
     * Starts as an empty list, so getParts returns null only if setParts was given null.
     */
    private ArrayList<AlarmItem> parts = new ArrayList<AlarmItem>();
    private String extra;
    private String location;
    private String description;

    public ArrayList<AlarmItem> getParts() {
        return parts;
    }

    public void setParts(ArrayList<AlarmItem> parts) {
        this.parts = parts;
    }

    public String getExtra() {
        return extra;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }
}
