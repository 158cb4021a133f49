/*
 * Inflates the bar, wires the three buttons and the DVRSeekBar to itself, and starts hidden. The
 * bar's progress counts seconds from rangeStart, which setPlaybackRange sets, so progress means
 * the right time only after that call; each conversion adds or subtracts rangeStart. Clicks and
 * seeking need setPresenter, and the drag time bubble needs init with an activity. During a drag
 * the bubble follows the finger, and on release the presenter seeks to the absolute second.
 */
package com.mm.android.playpad.playback.image.controlviews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.preview.presenter.PlaybackPicturePresenter;
import com.mm.android.playmodule.views.DVRSeekBar;
import com.mm.android.playmodule.views.popup.PlaybackTimePopup;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.playmodule.views.timebar.ClipRect;
import com.mm.logic.utility.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The bottom bar of picture playback: play or pause, snapshot, full screen, and a bar over the
 * range asked for with the pictures found on it; dragging the bar goes to the picture at that time.
 */
public class PBPicControlView extends BaseView implements DVRSeekBar.OnSeekBarChangeListener {
    /**
     * Lets setPlaybackTime update views when it is called from a thread other than the main one.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlaybackPicturePresenter presenter;
    private ImageView playButton;
    private ImageView captureButton;
    private ImageView fullScreenButton;
    private DVRSeekBar seekBar;
    private TextView timeText;
    private TextView startText;
    private TextView endText;
    private PlaybackTimePopup timePopup;
    private View anchorView;
    /** The start of the range (seconds since the epoch); the bar counts from here. */
    private long rangeStart;

    public PBPicControlView(Context context) {
        super(context);
        init(context);
    }

    public PBPicControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_playback_pic_control, this);
        playButton = (ImageView) findViewById(R.id.play_btn);
        captureButton = (ImageView) findViewById(R.id.capture_btn);
        fullScreenButton = (ImageView) findViewById(R.id.fullscreen_btn);
        seekBar = (DVRSeekBar) findViewById(R.id.pic_seekbar);
        timeText = (TextView) findViewById(R.id.play_time);
        startText = (TextView) findViewById(R.id.start_time);
        endText = (TextView) findViewById(R.id.all_time);
        playButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays hidden until show or setVisible(true).
        setVisibility(GONE);
    }

    public void setPresenter(PlaybackPicturePresenter presenter) {
        this.presenter = presenter;
    }

    /** The popup that shows the time a drag points at, over anchor. */
    public void init(Activity activity, PopupManager popupManager, View anchor) {
        anchorView = anchor;
        // If this is never called, timePopup stays null and drags show no time.
        timePopup = (PlaybackTimePopup) popupManager.showPopup(activity, PopupManager.PopupType.playback_time, false, presenter);
    }

    private static String format(long seconds) {
        // Seconds become milliseconds for Date and are formatted in the device's default time
        // zone.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    /** The picture shown now (from any thread): the bar and the time follow it. */
    public void setPlaybackTime(final NET_TIME time) {
        main.post(new Runnable() {
            @Override
            public void run() {
                long seconds = DateUtils.toSeconds(time);
                // The bar is not moved while the user holds it, so incoming times don't fight a
                // drag; for example rangeStart 1000 and a picture at 1300 give progress 300.
                if (!seekBar.isPressed()) {
                    seekBar.setProgress(seconds - rangeStart);
                }
                timeText.setText(format(seconds));
                // Each picture that arrives marks the play button selected again, undoing
                // setOffline's clearing.
                playButton.setSelected(true);
            }
        });
    }

    /** The range asked for, with the span of each picture found drawn on the bar. */
    public void setPlaybackRange(NET_TIME beginTime, NET_TIME endTime, ArrayList<Pair<NET_TIME, NET_TIME>> ranges) {
        rangeStart = DateUtils.toSeconds(beginTime);
        long rangeEnd = DateUtils.toSeconds(endTime);
        ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
        for (Pair<NET_TIME, NET_TIME> range : ranges) {
            // The end is raised to start + 1 when it is not later, so each picture spans at least
            // one second: begin and end 1500 with rangeStart 1000 give ClipRect(500, 501).
            clips.add(new ClipRect(DateUtils.toSeconds(range.first) - rangeStart,
                    Math.max(DateUtils.toSeconds(range.second), DateUtils.toSeconds(range.first) + 1) - rangeStart));
        }
        seekBar.reset();
        // At least 1, so an empty or reversed range still gives a bar with a positive maximum.
        seekBar.setMax((int) Math.max(1, rangeEnd - rangeStart));
        seekBar.setClipRects(clips);
        startText.setText(format(rangeStart));
        endText.setText(format(rangeEnd));
    }

    /** Offline (or finished): the buttons wait, the play button shows stopped. */
    public void setOffline(boolean offline, boolean animate) {
        // The play button shows stopped whether the bar goes offline or back online; capture and
        // bar touch follow offline.
        playButton.setSelected(false);
        captureButton.setEnabled(!offline);
        seekBar.setCanTouch(!offline);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void show() {
        setVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Without a presenter no button does anything.
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play_btn) {
            presenter.playOrPause();
            playButton.setSelected(!presenter.isPlaying());
        } else if (id == R.id.capture_btn) {
            presenter.saveSnapshot();
        } else if (id == R.id.fullscreen_btn) {
            presenter.setFullScreen(!presenter.isFullScreen());
            // The selected state is read back from the presenter instead of being toggled here.
            fullScreenButton.setSelected(presenter.isFullScreen());
        }
    }

    @Override
    public void onStartTrackingTouch(DVRSeekBar bar, float x, float y) {
        if (timePopup != null && anchorView != null) {
            int[] location = new int[2];
            bar.getLocationOnScreen(location);
            // x is measured within the bar, so the bar's screen x is added; y is one bar height
            // above the bar's top, putting the bubble above the thumb.
            timePopup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, (int) x + location[0], location[1] - bar.getHeight());
            // The cast drops the fraction of a second: progress 300.7 with rangeStart 1000 shows
            // the time of second 1300.
            timePopup.setTimeText(format(rangeStart + (long) bar.getProgress()));
        }
    }

    @Override
    public void onSeekProgressChanged(DVRSeekBar bar, float x, float y) {
        if (timePopup != null) {
            int[] location = new int[2];
            bar.getLocationOnScreen(location);
            // updateTime moves the bubble only while it is showing.
            timePopup.updateTime(format(rangeStart + (long) bar.getProgress()), (int) x + location[0], location[1] - bar.getHeight());
        }
    }

    @Override
    public void onStopTrackingTouch(DVRSeekBar bar) {
        if (timePopup != null) {
            timePopup.dismiss();
        }
        if (presenter != null) {
            // The seek target is absolute seconds since the epoch: rangeStart 1000 plus progress
            // 300.7 seeks to 1300.
            presenter.seek(rangeStart + (long) bar.getProgress());
        }
    }
}
