package com.mm.android.direct.alarm.box;

import android.support.v4.app.FragmentActivity;

/** The phone's page of one alarm part; it keeps the name of the channel the part is linked to. */
public class PartDetailActivity extends FragmentActivity {
    public String linkChannelName;
}
