package com.mm.android.playmodule.helper;

/** What the detect-area editor edits: a motion detection grid, or a region (PIR or light) grid. */
public enum ParamType {
    MOTION,
    REGION
}
