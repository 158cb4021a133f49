/*
 * Plus/minus panel that drives PTZ motion while a button is held, turning the base view's command
 * codes into Ptz.Command values and sending them to the presenter on press and on release.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.model.Ptz;

public class PlayPtzChildControlView extends PlayChildControlView {

    public PlayPtzChildControlView(@NonNull Context context) {
        super(context);
    }

    public PlayPtzChildControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayPtzChildControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps the codes set by setControlType; e.g. control type 1 gives plus 4 as zoomout and minus
     * 5 as zoomin, and type 2 gives plus 7 as focus_dec and minus 6 as focus_add. Unlisted codes,
     * including the 0 left when no PTZ type was set, yield unknow.
     */
    private Ptz.Command toCommand(int type){
        Ptz.Command command = Ptz.Command.unknow;
        switch (type){
            case 4:
                command = Ptz.Command.zoomout;
                break;
            case 5:
                command = Ptz.Command.zoomin;
                break;
            case 6:
                command = Ptz.Command.focus_add;
                break;
            case 7:
                command = Ptz.Command.focus_dec;
                break;
            case 8:
                command = Ptz.Command.aperture_add;
                break;
            case 9:
                command = Ptz.Command.aperture_dec;
                break;
            default:
                break;
        }
        return command;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        Ptz.Command command = Ptz.Command.unknow;
        // Touches from any other view keep unknow, which is still sent to the presenter below.
        if(id == R.id.child_plus){
            command = toCommand(plusCommand);
        }else if(id == R.id.child_minus){
            command = toCommand(minusCommand);
        }

        // Pressing starts the PTZ action, releasing or cancelling stops it
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            // ACTION_MASK strips the pointer index bits so multi-touch variants compare as plain
            // actions; moves and other actions send nothing.
            case MotionEvent.ACTION_DOWN:
                presenter.controlPtz(command,false,true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                presenter.controlPtz(command,true,true);
                break;
            default:break;
        }
        // Returning false keeps the button's own handling, so the click listener also runs after
        // release.
        return false;
    }

}
