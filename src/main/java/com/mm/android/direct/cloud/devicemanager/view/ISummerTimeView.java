package com.mm.android.direct.cloud.devicemanager.view;

import android.content.Context;

/** The page that edits the start and end ("MM-dd HH:mm") of a device's summer time. */
public interface ISummerTimeView {
    /** listIndex 0 opens or closes the start pickers, 1 the end pickers. */
    void switchTimeLayout(Context context, int listIndex);

    void showTip(String tip, int code);

    String getFromTime();

    String getToTime();

    void saveSummerTime();
}
