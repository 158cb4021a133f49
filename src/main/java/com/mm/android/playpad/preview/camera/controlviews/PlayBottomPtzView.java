/*
 * Bottom PTZ panel with zoom, aperture and preset buttons whose selected states are mutually
 * exclusive. A tap highlights its button and dispatches SHOW_ADJUST_VIEW with that function's
 * integer code. A preset tap first offers the event to the inherited listener's handleToggle,
 * which can end the click.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.helper.ToggleType;
import com.mm.android.playpad.views.PlayBottomBaseView;

public class PlayBottomPtzView extends PlayBottomBaseView {
    ImageView zoomBtn;
    ImageView apertureBtn;
    ImageView presetBtn;

    public PlayBottomPtzView(Context context) {
        super(context);
        initView(context);
    }

    public PlayBottomPtzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayBottomPtzView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_preview_bottom_ptz, this);

        initViews();
    }


    @Override
    public void initViews() {
        super.initViews();

        zoomBtn = (ImageView) findViewById(R.id.zoom_img);
        apertureBtn = (ImageView) findViewById(R.id.aperture_img);
        presetBtn = (ImageView) findViewById(R.id.preset_img);

        zoomBtn.setOnClickListener(this);
        apertureBtn.setOnClickListener(this);
        presetBtn.setOnClickListener(this);
    }

    /**
     * Selecting one of the three buttons clears the other two. Passing false clears only this
     * button and leaves the others alone.
     */
    public void setZoomSelected(boolean selected){
        zoomBtn.setSelected(selected);
        if(selected){
            apertureBtn.setSelected(false);
            presetBtn.setSelected(false);
        }
    }

    /**
     * Clears all three highlights without dispatching anything.
     */
    public void clearSelection(){
        zoomBtn.setSelected(false);
        presetBtn.setSelected(false);
        apertureBtn.setSelected(false);
    }

    public void setApertureSelected(boolean selected){
        apertureBtn.setSelected(selected);
        if(selected){
            zoomBtn.setSelected(false);
            presetBtn.setSelected(false);
        }
    }

    public void setPresetSelected(boolean selected){
        presetBtn.setSelected(selected);
        if(selected){
            apertureBtn.setSelected(false);
            zoomBtn.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Back is left to the base class's onClick, which has already run, so nothing is
        // dispatched here.
        if(R.id.back == id){
            return;
        }

        // open the adjust popup for the chosen PTZ function
        Bundle scene = new Bundle();
        // Every path that reaches the dispatch uses this same action, and only the integer code in
        // the bundle differs.
        String code = ActionCodes.SHOW_ADJUST_VIEW;
        if(id == R.id.zoom_img){
            setZoomSelected(true);
            scene.putInt("integer_param",1);
        } else if(id == R.id.aperture_img){
            setApertureSelected(true);
            scene.putInt("integer_param",3);
        } else if(id == R.id.preset_img){
            // The code is stored before handleToggle is asked. When handleToggle returns true the
            // click ends here, so the preset button is not highlighted and no action is
            // dispatched.
            scene.putInt("integer_param",17);
            if(listener.handleToggle(ToggleType.TOGGLE,true)){
                return;
            }
            setPresetSelected(true);
        }
        ActionDispatcher.dispatch(code,scene);
    }

}
