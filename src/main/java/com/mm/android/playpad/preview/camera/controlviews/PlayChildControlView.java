/*
 * Abstract base for a panel with one plus and one minus image button that the preview screen
 * drives through a PreviewPresenter. Construction inflates the shared layout, finds both buttons
 * and routes their touch and click events to this object, so subclasses only override onTouch or
 * onClick to act. setControlType picks per-type command codes and drawables. setPresenter supplies
 * the target for those actions, and getViewParams gives the placement to use when the panel is
 * added to a RelativeLayout parent.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;

public abstract class PlayChildControlView extends BaseView implements View.OnClickListener, View.OnTouchListener {

    /**
     * Assigned only through setPresenter; subclass handlers call it, so it must be set before the
     * buttons are used.
     */
    protected PreviewPresenter presenter;

    protected ImageView plusButton;

    protected ImageView minusButton;

    /**
     * Codes that the PTZ subclass's toCommand reads; they stay 0 until setControlType runs with
     * type 1, 2 or 3.
     */
    protected int plusCommand;

    protected int minusCommand;

    protected int plusBackground;

    protected int minusBackground;

    /**
     * Last type passed to setControlType; the colour subclass forwards it to the presenter as the
     * kind of adjustment.
     */
    protected int controlType;

    /**
     * One instance per view, created in initButtons; every getViewParams call changes it and hands
     * it out.
     */
    protected RelativeLayout.LayoutParams layoutParams;

    public PlayChildControlView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PlayChildControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayChildControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating into this view puts the button ids looked up by initButtons among its
        // children, so that call must come after this one.
        LayoutInflater.from(context).inflate(R.layout.play_preview_ptz_control_menu, this);
        this.setTag(false);
        initButtons();
        bringToFront();
    }

    public void initButtons() {
        plusButton = (ImageView) findViewById(R.id.child_plus);
        plusButton.setOnTouchListener(this);
        plusButton.setOnClickListener(this);
        minusButton = (ImageView) findViewById(R.id.child_minus);
        minusButton.setOnTouchListener(this);
        minusButton.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setPresenter(PreviewPresenter presenter){
        this.presenter = presenter;
    }

    public ViewGroup.LayoutParams getViewParams(){
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.control_view_padding);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE);
        // Left and bottom margins are kept, top becomes padding plus 24 raw pixels and right
        // becomes padding, e.g. a 16 px dimension gives top 40 and right 16; calling again writes
        // the same values to the same object.
        layoutParams.setMargins(layoutParams.leftMargin , padding + 24 , padding , layoutParams.bottomMargin);
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each button's own touch handling continue, so its click listener
        // still fires.
        return false;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
        // Types 1 to 3 set both command codes and drawables; 4 to 7 set only drawables and keep
        // the codes from any earlier call; other values change nothing.
        switch (controlType) {
            case 1:
                plusCommand = 4;
                minusCommand = 5;
                plusBackground = R.drawable.ptz_enlarge_big;
                minusBackground = R.drawable.ptz_enlarge_narrow;
                break;
            case 2:
                plusCommand = 7;
                minusCommand = 6;
                plusBackground = R.drawable.ptz_focus_big;
                minusBackground = R.drawable.ptz_focus_narrow;
                break;
            case 3:
                plusCommand = 8;
                minusCommand = 9;
                plusBackground = R.drawable.ptz_aperture_big;
                minusBackground = R.drawable.ptz_aperture_narrow;
                break;
            case 4:
                plusBackground = R.drawable.contrast_brightness_big;
                minusBackground = R.drawable.contrast_brightness_reduce;
                break;
            case 5:
                plusBackground = R.drawable.contrast_contrast_big;
                minusBackground = R.drawable.contrast_contrast_reduce;
                break;
            case 6:
                plusBackground = R.drawable.contrast_chroma_big;
                minusBackground = R.drawable.contrast_chroma_reduce;
                break;
            case 7:
                plusBackground = R.drawable.contrast_saturation_big;
                minusBackground = R.drawable.contrast_saturation_reduce;
                break;
            default:
                break;
        }
        // If an unmatched type comes before any valid one, both backgrounds are resource 0, which
        // clears them.
        plusButton.setBackgroundResource(plusBackground);
        minusButton.setBackgroundResource(minusBackground);
    }

}
