package com.mm.android.mobilecommon.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** The base activity of the pages: told by its fragments when they attach and detach. */
public class BaseFragmentActivity extends FragmentActivity {
    public void onFragmentAttached(Fragment fragment) {
    }

    public void onFragmentDetached(Fragment fragment) {
    }
}
