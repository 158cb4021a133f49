package com.mm.android.messagemodule.utils;

/** Extras of the message pages. */
public class MessageConstants {
    /** The id of the message center view that opened a group list: which group it shows. */
    public static final String KEY_ENTRY_VIEW_ID = "entry_view_id";
}
