package com.mm.android.service;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.dahua.utility.LogHelper;

/** Usage events of the pages; this build has no statistics server, so they go to the log. */
public class Analytics {
    Analytics() {
    }

    public void onEvent(Context context, String eventId, String label) {
        LogHelper.i("Analytics", eventId + " " + label, null);
    }

    public void reportEvent(Bundle event) {
        LogHelper.i("Analytics", String.valueOf(event), null);
    }
}
