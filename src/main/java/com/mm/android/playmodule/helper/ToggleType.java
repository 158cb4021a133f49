package com.mm.android.playmodule.helper;

/** How a switch of the play screen changes: flip it, or set it on or off. */
public enum ToggleType {
    TOGGLE,
    ON,
    OFF;

    /** The new state of a switch that is now current. */
    public boolean apply(boolean current) {
        return this == TOGGLE ? !current : this == ON;
    }
}
