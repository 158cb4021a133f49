/*
 * Control strip for cloud playback: a DVRSeekBar with start and end labels plus play, sound,
 * record and capture buttons that call the CloudPlaybackPresenter. setTimeRange scales the bar to
 * the range length, and updateProgress moves it and marks the played span. Dragging shows a
 * PlaybackTimePopup above the thumb with the time under it, then seeks on release. setPresenter
 * must precede attachMenu, and attachMenu must precede any drag, since the popup is created there.
 * Updates from updateProgress are posted through a Handler made with the view.
 */
package com.mm.android.playpad.playback.cloud.controviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dahua.dhplaycomponent.windowcomponent.utils.Time;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.common.ActionSource;
import com.mm.android.playmodule.mvp.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.views.DVRSeekBar;
import com.mm.android.playmodule.views.popup.PlaybackTimePopup;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.playmodule.views.timebar.ClipRect;

import java.util.ArrayList;

public class CloudPBControlView extends BaseView implements View.OnClickListener, DVRSeekBar.OnSeekBarChangeListener {
    CloudPlaybackPresenter presenter;

    private ImageView playButton;
    private ImageView soundButton;
    private ImageView recordButton;
    private ImageView captureButton;

    private DVRSeekBar seekBar;
    private TextView startTimeText;
    private TextView allTimeText;

    /**
     * Holds the range start given to setTimeRange so resetProgress can show it again. It is
     * divided by 1000 only when formatted.
     */
    private long startTimeMillis;

    PlaybackTimePopup menuDialog;
    PopupManager dialogFactory;
    View anchorView;
    Activity hostActivity;
    private int popupY = 0;
    /**
     * 0 means not yet measured; the first drag loads the thumb width and the popup offset
     * together.
     */
    private int thumbWidth = 0;
    private int popupXOffset = 40; // menuDialog的x坐标偏离中心位置的偏移量

    /**
     * Screen position of the seek bar. It is refreshed at each drag start and reused by
     * onSeekProgressChanged.
     */
    private int anchorLocation[] = new int[2];

    Handler handler = new Handler();

    public CloudPBControlView(Context context) {
        super(context);
        init(context);
    }

    public CloudPBControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CloudPBControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.play_cloud_playback_control, this);
        bindViews();
    }

    private void bindViews(){
        this.seekBar = (DVRSeekBar)this.findViewById(R.id.playback_cloud_seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        this.startTimeText = (TextView)findViewById(R.id.start_time);
        this.allTimeText = (TextView)findViewById(R.id.all_time);

        this.playButton = (ImageView)findViewById(R.id.play_btn);
        this.playButton.setOnClickListener(this);
        this.soundButton = (ImageView)findViewById(R.id.sound_btn);
        this.soundButton.setOnClickListener(this);
        this.recordButton = (ImageView)findViewById(R.id.record_btn);
        this.recordButton.setOnClickListener(this);
        this.captureButton = (ImageView)findViewById(R.id.capture_btn);
        this.captureButton.setOnClickListener(this);
    }

    public void resetProgress(){
        this.seekBar.reset();
        // Shows the range start again, divided by 1000 as in setTimeRange.
        String text = new Time(startTimeMillis/1000).toShortString();
        this.startTimeText.setText(text);
    }


    public void attachMenu(Activity context, PopupManager menuDialogFactory, View view_anchor){
        this.anchorView = view_anchor;
        this.hostActivity = context;
        this.dialogFactory = menuDialogFactory;

        boolean buttonOnPort = presenter.getOrientation() == ActionDispatcher.ScreenOrientation.port;
        // The popup is created once here, and the drag callbacks show, move and dismiss this one
        // instance.
        menuDialog = (PlaybackTimePopup) dialogFactory.showPopup(this.hostActivity, PopupManager.PopupType.playback_time, buttonOnPort, presenter);

    }

    public void setPresenter(CloudPlaybackPresenter presenter) {
        this.presenter = presenter;
    }

    public void updateProgress(final long playTime){
        // Progress is the offset from the presenter's start time. For example, start 1000 and
        // playTime 1030 give 30.
        final int playedTime = (int)(playTime - presenter.getStartTime());

        final ArrayList<ClipRect> dvrs = new ArrayList<>();
        // A single clip from 0 to the played offset marks the whole played span.
        ClipRect r = new ClipRect(0L,playedTime);
        dvrs.add(r);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 当前拖动进度Seek条时，不更新progress
                if (!seekBar.isPressed()){
                    seekBar.setClipRects(dvrs);
                    seekBar.setProgress(playedTime);
                }
                // playTime goes to Time as is, while setTimeRange divides its values by 1000. The
                // label still updates while the bar is pressed.
                String timeStr = new Time(playTime).toShortString();
                startTimeText.setText(timeStr);
            }
        });
    }

    public void setTimeRange(long startTime, long endTime){
        this.startTimeMillis = startTime;

        String timeStr = new Time(startTime/1000).toShortString();
        this.startTimeText.setText(timeStr);
        timeStr = new Time(endTime/1000).toShortString();
        this.allTimeText.setText(timeStr);

        // Example: start 0 and end 3,600,000 give a max of 3600, and progress counts in that unit
        // from the range start.
        int maxTime = (int)((endTime-startTime)/1000);
        this.seekBar.reset();
        this.seekBar.setMax(maxTime);
        this.seekBar.setProgress(0.0f);
        this.seekBar.setDVR(false);
        seekBar.invalidate();
    }



    @Override
    public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y){
        // Measured once: popupXOffset becomes half the background's intrinsic width, replacing the
        // default 40, and thumbWidth is set to the thumb's width.
        if (thumbWidth == 0){
            Drawable bg = this.getResources().getDrawable(R.drawable.playback_body_timebg_n);
            popupXOffset = bg.getIntrinsicWidth()/2;
            Drawable thumb = this.getResources().getDrawable(R.drawable.thumb);
            thumbWidth = thumb.getIntrinsicWidth();
        }
        seekBar.getLocationOnScreen(anchorLocation);
        // Example: touch x 100, bar left 20, offset 40 and thumb 30 give popupX 80, drawn at 95
        // after adding half the thumb. popupY sits 26 plus the thumb width above the bar's top.
        int popupX = (int)x + anchorLocation[0] - popupXOffset;
        popupY = anchorLocation[1] - 26 - thumbWidth;
        menuDialog.showAtLocation(anchorView, Gravity.TOP|Gravity.LEFT, popupX + thumbWidth/2,  popupY);
        // The time text stays cleared until the first progress change supplies one.
        menuDialog.setTimeText(null);
    }

    @Override
    public void onStopTrackingTouch(DVRSeekBar seekBar) {
        menuDialog.dismiss();

        int seekTime = (int)seekBar.getProgress();
        // At the very end the target moves back one, so a max of 3600 seeks to 3599 and stays
        // inside the range.
        if (seekTime == seekBar.getMax()){
            seekTime = seekTime - 1;
        }

        // While not playing, no seek is sent; the bar keeps its dragged position until
        // updateProgress sets it again.
        if (presenter.isPlaying()){
            presenter.seekTo(0, (long) seekTime);
        }
    }

    @Override
    public void onSeekProgressChanged(DVRSeekBar seekBar, float x, float y) {
        // Uses the same X formula as drag start, with the location and offsets saved then; Y is
        // reused as is.
        int popupX = (int)x + anchorLocation[0] - popupXOffset ;
        long selectedTime = (long)seekBar.getProgress();
        // The label shows the start time plus the dragged offset. For example, start 1000 and
        // progress 45 show the time for 1045.
        String timeStr = new Time(selectedTime + presenter.getStartTime()).toShortString();
        menuDialog.updateTime(timeStr,  popupX + thumbWidth/2, popupY);
    }

    public void setRecordSelected(boolean selected){
        this.recordButton.setSelected(selected);
    }

    public void updatePlayButton(){
        // The selected state mirrors isPlaying; the layout's drawables decide the look.
        this.playButton.setSelected(presenter.isPlaying());
    }

    public void updateSoundButton(){
        if(presenter.isSoundOn()) {
            soundButton.setImageResource(R.drawable.menu_first_soundon);
        } else {
            soundButton.setImageResource(R.drawable.menu_first_soundoff);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.sound_btn) {
            this.presenter.switchSound(ActionSource.CONTROL_BAR);
            // The sound image is refreshed right after the switch. The play and record buttons are
            // updated by the fragment's onPlayingChanged and onRecordStateChanged.
            this.updateSoundButton();
        } else if(id == R.id.play_btn) {
            this.presenter.playOrPause();
        } else if(id == R.id.record_btn) {
            this.presenter.switchRecord(ActionSource.CONTROL_BAR);
        }  else if(id == R.id.capture_btn) {
            this.presenter.capture(ActionSource.CONTROL_BAR);
        }
    }

    public void setSeekbarCanTouch(boolean can){
        this.seekBar.setCanTouch(can);
    }
}
