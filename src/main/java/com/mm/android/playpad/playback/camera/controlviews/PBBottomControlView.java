/*
 * Bottom control bar for camera playback. It inflates its layout, binds each button to this view
 * as click listener, and turns each tap into a call on the PlaybackPresenter given through
 * setController. The presenter's side drives the bar back through the setters, which change
 * images, selection, enabled state and alpha (1.0 active, 0.5 or 0.3 dimmed). setController has to
 * run before any tap, because onClick uses the presenter without a null check. setShown re-reads
 * the presenter's state when the page returns.
 */
package com.mm.android.playpad.playback.camera.controlviews;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.service.AppSession;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.common.ActionSource;
import com.mm.android.playmodule.mvp.presenter.PlaybackPresenter;

public class PBBottomControlView extends BaseView implements View.OnClickListener {
    /**
     * Null until setController runs. Only setShown checks it for null, so every click handler
     * depends on setController having run first.
     */
    PlaybackPresenter playController;
    private ImageView closeButton;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView soundButton;
    private ImageView fisheyeButton;
    private ImageView playButton;
    private ImageView playSlowButton;
    private ImageView playFastButton;
    private ImageView cutButton;
    private ImageView playFrameButton;
    private TextView playTimeText;
    private TextView playSpeedText;
    /**
     * Created with the view, so it is bound to the Looper of the thread that constructed the view.
     * setPlayTimeText posts its updates through it.
     */
    Handler handler = new Handler();

    public PBBottomControlView(Context context) {
        super(context);
        init(context);
    }

    public PBBottomControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PBBottomControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflates into this view itself, so bindViews must follow the inflate for its
        // findViewById calls to find the children.
        LayoutInflater.from(context).inflate(R.layout.play_playback_bottom_control, this);
        bindViews();

    }

    private void bindViews(){
        this.closeButton = (ImageView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);

        this.captureButton = (ImageView) findViewById(R.id.capture_btn);
        captureButton.setOnClickListener(this);

        this.recordButton = (ImageView)findViewById(R.id.record_btn);
        recordButton.setOnClickListener(this);

        this.soundButton = (ImageView)findViewById(R.id.sound_btn);
        soundButton.setOnClickListener(this);

        this.fisheyeButton = (ImageView)findViewById(R.id.fisheye_btn);
        this.fisheyeButton.setOnClickListener(this);

        // Fisheye is offered only when the session ability string contains the exact,
        // case-sensitive text FishEye. This is decided once at bind time and not rechecked later.
        String feature = AppSession.getInstance().getAbility();
        if (feature.contains("FishEye")){
            fisheyeButton.setVisibility(VISIBLE);
        }else {
            fisheyeButton.setVisibility(GONE);
        }

        this.playButton = (ImageView)findViewById(R.id.play_btn);
        this.playButton.setOnClickListener(this);

        this.playSlowButton = (ImageView)findViewById(R.id.play_slow_btn);
        this.playSlowButton.setOnClickListener(this);

        this.playFastButton = (ImageView)findViewById(R.id.play_fast_btn);
        this.playFastButton.setOnClickListener(this);

        this.cutButton = (ImageView)findViewById(R.id.cut_btn);
        this.cutButton.setOnClickListener(this);

        this.playFrameButton = (ImageView)findViewById(R.id.play_frame_btn);
        this.playFrameButton.setOnClickListener(this);

        this.playTimeText = (TextView)findViewById(R.id.play_time);
        this.playSpeedText = (TextView)findViewById(R.id.play_speed);
    }

    /**
     * Cut can be re-enabled later by setSpeedControlsEnabled(true) or setCutEnabled(true). Nothing
     * in this class re-enables close.
     */
    public void disableCutAndClose(){
        cutButton.setEnabled(false);
        cutButton.setAlpha(0.5f);
        closeButton.setEnabled(false);
        closeButton.setAlpha(0.5f);
    }

    public void setPlayState(int playState) {
        // playState is compared with the ordinal of STATUS_PLAYING, so callers pass the enum's
        // position, not the enum. Only that value shows the stop image; any other shows the play
        // image.
        int state = ActionDispatcher.PlayStatus.STATUS_PLAYING.ordinal();
        if(playState == state) {
            playButton.setImageResource(R.drawable.hd_playback_window_stop_n);
        } else {
            playButton.setImageResource(R.drawable.hd_playback_window_play_n);
        }
    }

    /**
     * The argument must be non-null. Close is dimmed to 0.3 only for the two push modes, and the
     * mode is read only here, so a later mode change does not update the button.
     */
    public void setController(PlaybackPresenter playController){
        this.playController = playController;
        if (this.playController.getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox_push
                ||this.playController.getPlayMode() == ActionDispatcher.PlayModeConst.common_push){
            closeButton.setEnabled(false);
            closeButton.setAlpha(0.3f);
        }
    }

    public void setPlayTimeText(final String text){
        // The text is posted rather than set directly, so it is applied on the Handler's thread in
        // order with earlier posts. text is final so the Runnable can capture it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playTimeText.setText(text);
            }
        });

    }

    public void setPlayButtonState(boolean isPlaying){
        if (isPlaying){
            playButton.setImageResource(R.drawable.hd_playback_window_stop_n);
        }else {
            playButton.setImageResource(R.drawable.hd_playback_window_play_n);
        }
    }

    public void setSoundSelected(boolean selected){
        soundButton.setSelected(selected);
    }

    public void setRecordSelected(boolean selected){
        recordButton.setSelected(selected);
    }

    public void setFisheyeSelected(boolean selected){
        fisheyeButton.setSelected(selected);
    }

    public void setSpeedControlsEnabled(boolean enabled){
        // Enabling restores all four to 1.0. This includes cut after disableCutAndClose or
        // setCutEnabled(false), and both speed buttons even if setSpeedState had dimmed one at an
        // end speed.
        if(!enabled) {
            playSlowButton.setEnabled(false);
            playSlowButton.setAlpha(0.5f);
            playFastButton.setEnabled(false);
            playFastButton.setAlpha(0.5f);
            cutButton.setEnabled(false);
            cutButton.setAlpha(0.5f);
            playFrameButton.setEnabled(false);
            playFrameButton.setAlpha(0.5f);
        }else {
            playSlowButton.setEnabled(true);
            playSlowButton.setAlpha(1.0f);
            playFastButton.setEnabled(true);
            playFastButton.setAlpha(1.0f);
            cutButton.setEnabled(true);
            cutButton.setAlpha(1.0f);
            playFrameButton.setEnabled(true);
            playFrameButton.setAlpha(1.0f);
        }
    }

    /** The speed buttons at a speed state of the presenter: the slowest disables slow, the fastest fast. */
    public void setSpeedState(int state) {
        // Any state between the two ends leaves both buttons active. At the slowest state only
        // slow dims, and at the fastest only fast. Cut and frame are not touched.
        boolean slow = state != PlaybackPresenter.SPEED_STATE_SLOWEST;
        boolean fast = state != PlaybackPresenter.SPEED_STATE_FASTEST;
        playSlowButton.setEnabled(slow);
        playSlowButton.setAlpha(slow ? 1.0f : 0.5f);
        playFastButton.setEnabled(fast);
        playFastButton.setAlpha(fast ? 1.0f : 0.5f);
    }

    /** The page shows: the buttons follow the selected window's playback again. */
    public void setShown(boolean shown) {
        // Does nothing when hidden or before setController. Speed, cut and frame controls come
        // back only for a window that is not stopped.
        if (shown && playController != null) {
            setPlayButtonState(playController.isPlaying());
            setSpeedControlsEnabled(!playController.isStopped());
            setRecordSelected(playController.isRecording());
            setSoundSelected(playController.isSoundOn());
        }
    }

    public void setCutEnabled(boolean enabled) {
        cutButton.setEnabled(enabled);
        cutButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** While the device talks, its sound cannot be switched here. */
    public void setTalkEnabled(boolean isTalking) {
        // Only the enabled flag changes here, with no alpha, unlike the other disabling setters.
        soundButton.setEnabled(!isTalking);
    }

    /** Shows a speed level: 2 to its power, for example 1/2x for -1 and 4x for 2. */
    public void setSpeed(int level) {
        // Negative levels shift by the negated level. For example, -3 gives 1/8x, 0 gives 1x and 3
        // gives 8x.
        String text = level >= 0 ? (1 << level) + "x" : "1/" + (1 << -level) + "x";
        playSpeedText.setText(text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.capture_btn) {
            // 截图
            playController.capture(ActionSource.CONTROL_BAR);

        } else if(id == R.id.record_btn) {
            // 录像
            playController.switchRecord(ActionSource.CONTROL_BAR);

        } else if(id == R.id.sound_btn) {
            // 声音
            playController.switchSound(ActionSource.CONTROL_BAR);
            // The state is read back from the presenter instead of being toggled locally. The
            // record and play branches refresh nothing here, so their buttons depend on the
            // setters.
            setSoundSelected(playController.isSoundOn());

        } else if(id == R.id.fisheye_btn) {
            // 鱼眼切换
            boolean isInstallMode = playController.getDisplayMode() != ActionDispatcher.LensMode.fisheye;
            // The flag is true whenever the current display mode is anything but fisheye, so a
            // window already in fisheye passes false.
            playController.switchFisheye(ActionSource.CONTROL_BAR, isInstallMode);

        }else if(id == R.id.close_btn) {
            // 关闭
            playController.close();

        }else if(id == R.id.play_btn) {
            // 暂停播放
            playController.playOrPause();

        } else if(id == R.id.play_slow_btn) {
            // 慢放
            playController.changeSpeed(false);

        }else if(id == R.id.play_fast_btn) {
            // 快放
            playController.changeSpeed(true);

        }else if(id == R.id.play_frame_btn) {
            // 帧放
            playController.playByFrame();

        }else if(id == R.id.cut_btn) {
            //剪辑图标
            playController.showCut();
        }
    }
}
