package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mm.android.playmodule.R;

/** The bubble over a playback seek bar's thumb that shows the time the thumb points at. */
public class PlaybackTimePopup extends BasePopup {

    protected PlaybackTimePopup(View contentView, int width, int height) {
        super(contentView, width, height);
        setFocusable(false);
        setTouchable(false);
    }

    @Override
    public void onInit(Activity mContext) {
    }

    public void setTimeText(String time) {
        ((TextView) getContentView().findViewById(R.id.seek_time_txt)).setText(time == null ? "" : time);
    }

    /** Shows the time and moves the bubble to x, y of the window. */
    public void updateTime(String time, int x, int y) {
        setTimeText(time);
        if (isShowing()) {
            update(x, y, -1, -1);
        }
    }
}
