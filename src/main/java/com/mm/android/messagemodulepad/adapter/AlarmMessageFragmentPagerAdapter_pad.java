package com.mm.android.messagemodulepad.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mm.android.messagemodulepad.ui.AlarmMessageFragmentChild_pad;

import java.util.Calendar;
import java.util.Date;

/**
 * Pager with seven pages, each a child fragment built from the device, channel, event and device
 * type given at construction plus the current selected date.
 */
public class AlarmMessageFragmentPagerAdapter_pad extends FragmentStatePagerAdapter {

    private Date selectedDate;
    private Fragment currentFragment;
    private String deviceId;
    private String channelName;
    private String eventType;
    private String deviceType;

    public AlarmMessageFragmentPagerAdapter_pad(FragmentManager fm, String deviceId, String channelName, String eventType, String deviceType) {
        super(fm);
        this.deviceId = deviceId;
        this.channelName = channelName;
        this.eventType = eventType;
        this.deviceType = deviceType;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setSelectedDate(Date selectedDate) {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time, so the pager then shows today.
        if (selectedDate != null) {
            calendar.setTime(selectedDate);
        }

        // Clears hour, minute and second so the date passed to the children marks the start of
        // that day in local time.
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        this.selectedDate = calendar.getTime();
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Fragment getItem(int position) {
        // position is not used, so all seven pages get the same arguments. currentFragment is
        // whichever page getItem created last, which need not be the visible one.
        currentFragment = AlarmMessageFragmentChild_pad.newInstance(selectedDate, eventType, deviceId, deviceType, channelName);

        return currentFragment;
    }
}
