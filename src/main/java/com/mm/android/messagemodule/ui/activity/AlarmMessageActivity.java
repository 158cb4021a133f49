/*
 * Puts the tablet alarm message page into a container layout, handing it the launching intent's
 * extras as its arguments. The page is added only on a fresh start.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodulepad.ui.AlarmMessageFragment_pad;

/** A channel's alarm messages on a screen of their own, opened with that page's arguments as extras. */
public class AlarmMessageActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_container);
        // On a restore the fragment manager brings back the page it had, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment page = new AlarmMessageFragment_pad();
            // A launch without extras still gets an empty Bundle rather than null arguments.
            page.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.message_container, page).commit();
        }
    }
}
