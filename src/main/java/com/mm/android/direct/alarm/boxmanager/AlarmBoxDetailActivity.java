package com.mm.android.direct.alarm.boxmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mm.android.pad.devicemanager.adddeivce.view.DeviceAlarmBoxDetailFragment_pad;

/**
 * The page of one alarm box opened from outside the main screen (to correct its login, say): it
 * shows the device manager's alarm box detail page with the intent's extras ("name", "sn", "id",
 * "type", "action") as that page's arguments.
 */
public class AlarmBoxDetailActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment page = new DeviceAlarmBoxDetailFragment_pad();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        }
    }
}
