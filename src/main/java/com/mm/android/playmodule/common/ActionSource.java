package com.mm.android.playmodule.common;

/** Where a play action was asked for. */
public enum ActionSource {
    /** A button of a page's control bar. */
    CONTROL_BAR
}
