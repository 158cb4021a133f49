package com.mm.android.direct.door.eventmassage;

import com.mm.android.direct.cctv.push.PerimeterDetailActivity;

/**
 * The detail of a door station's pushed event (extra "msg": device name, device id, channel,
 * event, time), shown as the push record details are.
 */
public class DoorPushEventsTabActivity extends PerimeterDetailActivity {
    /** Back to the event list, the page that opened this one. */
    public void backToEventList() {
        finish();
    }
}
