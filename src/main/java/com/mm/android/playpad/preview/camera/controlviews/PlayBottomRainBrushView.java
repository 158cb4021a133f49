/*
 * Bottom panel for a wiper with start, stop and once buttons. Each button sends a fixed code,
 * together with the current progress of a separately supplied seekbar, through the inherited
 * listener's setValue.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playpad.views.PlayBottomBaseView;
import com.mm.android.playpad.views.SeekbarView;

public class PlayBottomRainBrushView extends PlayBottomBaseView{
    ImageView startBtn;
    ImageView stopBtn;
    ImageView onceBtn;
    /**
     * Not created here. setSeekbar must supply it before any non-back click, because onClick reads
     * its progress without a check.
     */
    SeekbarView seekbar;

    public PlayBottomRainBrushView(Context context) {
        super(context);
        initView(context);
    }

    public PlayBottomRainBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayBottomRainBrushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.play_preview_bottom_rainbrush,this);
        initViews();
    }


    @Override
    protected void initViews() {
        super.initViews();

        startBtn = (ImageView) findViewById(R.id.rainbrush_start);
        stopBtn = (ImageView) findViewById(R.id.rainbrush_stop);
        onceBtn = (ImageView) findViewById(R.id.rainbrush_once);

        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        onceBtn.setOnClickListener(this);
    }

    public void setSeekbar(SeekbarView seekbar){
        this.seekbar = seekbar;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // The base onClick has just run and handles back, so back returns here before the seekbar
        // is read.
        if(id == R.id.back){
            return;
        }

        // Read once per click and sent unchanged with the code of the pressed button. For example,
        // progress 3 on start gives setValue(429, 3).
        int value = seekbar.getCurProgress();
        if(R.id.rainbrush_start == id){
            listener.setValue(429,value);
        } else if(R.id.rainbrush_stop == id){
            listener.setValue(430,value);
        } else if(R.id.rainbrush_once == id){
            listener.setValue(428,value);
        }
    }
}
