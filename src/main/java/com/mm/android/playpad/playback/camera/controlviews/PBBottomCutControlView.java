/*
 * Cut bar for camera playback that starts and stops a clip through the PlaybackPresenter and
 * tracks whether a cut is running. The running state lives in the start button's tag, 0 idle and 1
 * cutting. The stop button is enabled only while a cut runs and the window plays. Clicks go first
 * to the base bar's handler, then the two cut buttons are handled here. setController has to run
 * before either is tapped.
 */
package com.mm.android.playpad.playback.camera.controlviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.mvp.presenter.PlaybackPresenter;
import com.mm.android.playpad.views.PlayBottomBaseView;

public class PBBottomCutControlView extends PlayBottomBaseView {
    PlaybackPresenter playController;
    private ImageView cutStartButton;
    private ImageView cutStopButton;

    public PBBottomCutControlView(Context context) {
        super(context);
        init(context);
    }

    public PBBottomCutControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PBBottomCutControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.play_playback_cut_child_control, this);
        initViews();
    }

    @Override
    public void initViews(){
        super.initViews();

        cutStartButton = (ImageView)findViewById(R.id.cut_start);
        // isCutting unboxes this tag, so it must be set before any click or setPlaying call.
        cutStartButton.setTag(0);
        cutStartButton.setOnClickListener(this);

        cutStopButton = (ImageView)findViewById(R.id.cut_stop);
        cutStopButton.setOnClickListener(this);
        cutStopButton.setEnabled(false);
    }

    public void setController(PlaybackPresenter playController){
        this.playController = playController;
    }


    public void setCutStopEnabled(boolean enabled){
        cutStopButton.setEnabled(enabled);
        cutStopButton.setAlpha(enabled?1.0f : 0.5f);
    }

    /** While the window does not play (a seek runs) the cut cannot be stopped. */
    public void setPlaying(boolean playing) {
        // Example: during a cut, a seek calls this with false and stop dims. True later re-enables
        // it because the tag is still 1. Outside a cut, stop stays off.
        setCutStopEnabled(playing && isCutting());
    }

    public boolean isCutting(){
        // The null check covers calls made before initViews has bound the button.
        return cutStartButton != null && ((Integer)cutStartButton.getTag()) == 1;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if(id == R.id.cut_start) {
            // 开始剪辑
            playController.startCut();
            // The tag and stop button change only after startCut returns.
            cutStartButton.setTag(1);
            setCutStopEnabled(true);
        } else if(id == R.id.cut_stop) {
            // 停止剪辑
            playController.stopCut();
            cutStartButton.setTag(0);
            setCutStopEnabled(false);
        }


    }
}
