package com.mm.android.direct.alarm;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/** The alarm host of the local file pages. */
public class AlarmActivity extends BaseFragmentActivity {
    public void refresh() {
        recreate();
    }
}
