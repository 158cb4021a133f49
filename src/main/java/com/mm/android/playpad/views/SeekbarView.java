/*
 * Horizontal seek bar with optional plus and minus buttons and a progress label that follows the
 * thumb. setup turns the bar's pixel width into a per-step scale, and the change listener uses it
 * to place the label and show the number on every progress change. setSeekBarMode shows or hides
 * the step buttons and, in custom_rain, applies maxProgress to the bar. getViewParams builds the
 * bottom-centred params a parent RelativeLayout uses to place this view.
 */
package com.mm.android.playpad.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;

public class SeekbarView extends BaseView {

    ImageView plusImage, minusImage;
    SeekBar seekBar;
    TextView progressText;
    SeekMode mode;

    /**
     * Pixels of travel per progress step; computed once in setup.
     */
    float scale = 0;
    /**
     * Default step count. setup divides by it for scale, and only setSeekBarMode(custom_rain)
     * passes it to the bar.
     */
    int maxProgress = 256;
    int seekBarWidth;

    protected RelativeLayout.LayoutParams layoutParams;


    public SeekbarView(Context context) {
        super(context);
        init(context);
    }

    public SeekbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_preview_seekbar, this);
        setup(context);
    }

    /**
     * SeekBar.getThumb needs API 16, hence the Jelly Bean annotations.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setup(final Context context) {
        seekBarWidth = getResources().getDimensionPixelOffset(R.dimen.rain_seek_bar_width);
        plusImage = (ImageView) findViewById(R.id.plus_img);
        minusImage = (ImageView) findViewById(R.id.minus_img);
        progressText = (TextView) findViewById(R.id.progress_txt);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // pixels the thumb moves per progress step
        scale = (float)(seekBarWidth - seekBar.getThumb().getIntrinsicWidth()) / maxProgress;
        plusImage.setOnClickListener(this);
        minusImage.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTag(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // keep the progress label above the thumb
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
                // The local params belong to the label, not to the field. With scale 1.0, a 44 px
                // thumb and progress 100, the margin is 100 + 22 minus the dipToPx result, e.g.
                // 122 - 40 = 82 if that call returns 40. This also runs for setProgress calls from
                // the plus and minus buttons, not only for drags.
                layoutParams.leftMargin = (int) (progress * scale) + SeekbarView.this.seekBar.getThumb().getIntrinsicWidth() / 2 - CommonUtility.dipToPx(context, 20f);
                progressText.setLayoutParams(layoutParams);
                progressText.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public int getCurProgress() {
        return seekBar.getProgress();
    }

    public ViewGroup.LayoutParams getViewParams() {
        // The 24 is added in raw pixels on top of the dimension. The same layoutParams object is
        // changed and returned on each call, and the left, top and right margins keep their
        // current values.
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.control_view_padding) + 24;
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.rain_seek_bar_parent_width);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMargin);
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.plus_img) {
            // ProgressBar.setProgress clamps to 0..max, so plus at max or minus at 0 leaves the
            // value unchanged.
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else {
            seekBar.setProgress(seekBar.getProgress() - 1);
        }
    }

    /**
     * Only stored here. The bar's max changes on the next setSeekBarMode(custom_rain), and scale
     * keeps the value computed in setup.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setSeekBarMode(SeekMode mode) {
        this.mode = mode;
        switch (this.mode) {
            // common hides the step buttons and leaves the bar's max as it was.
            case common:
                plusImage.setVisibility(GONE);
                minusImage.setVisibility(GONE);
                break;
            case custom_rain:
                plusImage.setVisibility(VISIBLE);
                minusImage.setVisibility(VISIBLE);
                seekBar.setMax(maxProgress);
                break;
        }
    }

    public enum SeekMode {
        common,
        custom_rain
    }
}
