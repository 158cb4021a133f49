/*
 * Bottom panel with two light-sound buttons. After the base class's onClick runs, each button
 * calls the inherited listener's setPirOption with its own fixed code and true.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playpad.views.PlayBottomBaseView;

public class PlayBottomPIRView extends PlayBottomBaseView{
    /**
     * Bound in initViews, which every constructor calls right after inflating the layout.
     */
    ImageView pirSoundBtn;
    ImageView pirLightBtn;

    public PlayBottomPIRView(Context context) {
        super(context);
        initView(context);
    }

    public PlayBottomPIRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayBottomPIRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.play_preview_bottom_pir,this);
        initViews();
    }


    @Override
    protected void initViews() {
        super.initViews();

        pirSoundBtn = (ImageView) findViewById(R.id.pir_sound);
        pirLightBtn = (ImageView) findViewById(R.id.pir_light);

        pirSoundBtn.setOnClickListener(this);
        pirLightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first on every click. Back, and any id other than the two buttons,
        // then passes through here with no further action.
        super.onClick(v);
        int id = v.getId();

        if(id == R.id.pir_sound){
            listener.setPirOption(1,true);
        } else if(id == R.id.pir_light){
            listener.setPirOption(0,true);
        }
    }
}
