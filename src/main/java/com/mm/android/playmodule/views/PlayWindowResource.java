/*
 * Answers the play-window component's look-up calls with fixed resources from this module. Each
 * call only sets a drawable or colour on the view it is handed, and no state is kept between
 * calls.
 */
package com.mm.android.playmodule.views;

import android.view.View;
import android.widget.ImageView;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ResourceType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IResource;
import com.mm.android.playmodule.R;

/** The look of the live view's play windows. */
public class PlayWindowResource implements IResource {
    @Override
    public void setControlImage(ResourceType type, ImageView view) {
        switch (type) {
            case Open_Image:
                view.setImageResource(R.drawable.play_window_open);
                break;
            case Reflash_Image:
                view.setImageResource(R.drawable.play_window_refresh);
                break;
            case Replay_Image:
                view.setImageResource(R.drawable.play_window_replay);
                break;
            // Every type not matched above gets the gesture image.
            default:
                view.setImageResource(R.drawable.play_window_gesture);
                break;
        }
    }

    @Override
    public void setPlayWinBackground(View view) {
        view.setBackgroundResource(R.color.play_window_bg);
    }

    /** The open button takes a quarter of the cell's shorter side. */
    @Override
    public double getOpenImageScaling() {
        return 0.25;
    }

    @Override
    public void setSurfaceFocusBackground(View view) {
        // The focus and normal backgrounds each set the whole background, so one replaces the
        // other rather than layering over it.
        view.setBackgroundResource(R.drawable.play_window_focus);
    }

    @Override
    public void setSurfaceNormalBackground(View view) {
        view.setBackgroundResource(R.drawable.play_window_normal);
    }
}
