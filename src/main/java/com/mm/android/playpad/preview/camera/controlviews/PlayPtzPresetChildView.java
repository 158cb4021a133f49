/*
 * Preset panel that inflates a wheel layout and lets the user pick an item with a WheelController;
 * on confirm it sends a PTZ command carrying the selected index to the presenter. getViewParams
 * places the panel centred at the bottom of a RelativeLayout parent.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.wheel.WheelController;

public class PlayPtzPresetChildView extends BaseView {

    /**
     * Package-private and set only by setPresenter; the confirm listener reads it at tap time, so
     * it must be set first.
     */
    PreviewPresenter presenter;

    protected RelativeLayout.LayoutParams layoutParams;

    public PlayPtzPresetChildView(Context context) {
        super(context);
        initView(context);
    }

    public PlayPtzPresetChildView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayPtzPresetChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initConfirmButton(){
        View wheelLayout = findViewById(R.id.ptz_view_id);
        // Final so the click listener can read the wheel's current item when tapped rather than at
        // setup.
        final WheelController wheel = new WheelController(getContext(),wheelLayout);
        wheelLayout.findViewById(R.id.conform).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is cast to byte, so values above 127 wrap: item 130 is sent as -126.
                presenter.sendPtzCommand(10,
                        (byte)0,(byte) wheel.getCurrentItem());
            }
        });
        // Created during construction, so getViewParams can rely on it; every call returns and
        // changes this same object.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setTag(false);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.play_preview_ptz_preset, this);
        initConfirmButton();
    }
    public void setPresenter(PreviewPresenter presenter){
        this.presenter = presenter;
    }

    public ViewGroup.LayoutParams getViewParams(){
        Resources resources = getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.control_view_padding);
        int paddingTop = 24;
        // The bottom margin is the padding dimension plus 24 raw pixels, e.g. 16 px padding gives
        // 40; the other margins keep their current values.
        paddingTop += padding;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, paddingTop);
        return layoutParams;
    }
}
