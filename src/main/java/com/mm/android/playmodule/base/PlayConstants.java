package com.mm.android.playmodule.base;

/** Fixed values of the play screens. */
public class PlayConstants {
    /** The split the live view returns to on a split reset: four windows. */
    public static final int SPLIT_MODE_DEFAULT = 4;
    /** The window selected when a play page opens. */
    public static final int DEFAULT_WINDOW_INDEX = 0;
}
