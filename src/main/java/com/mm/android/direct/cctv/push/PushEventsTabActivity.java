package com.mm.android.direct.cctv.push;

/**
 * The detail of a camera's or recorder's pushed event, as the door station's is shown; a record
 * page shown over it goes back to the event list through switchTab.
 */
public class PushEventsTabActivity extends PerimeterDetailActivity {
    /** Tab 1 is the event list, the page that opened this one; other tabs stay here. */
    public void switchTab(int[] tabs) {
        if (tabs != null && tabs.length > 0 && tabs[0] == 1) {
            finish();
        }
    }
}
