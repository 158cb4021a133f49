package com.mm.android.playmodule.event;

/** Which window a capture or record of a control bar is for. */
public enum PlayTarget {
    /** The page's selected window. */
    DEFAULT
}
