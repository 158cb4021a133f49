/*
 * Plus/minus panel that turns each button click into a colour adjustment on the presenter, using
 * the control type set on the base view.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.playmodule.R;

public class PlayColorChildControlView extends PlayChildControlView {

    public PlayColorChildControlView(@NonNull Context context) {
        super(context);
    }

    public PlayColorChildControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayColorChildControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any clicked view other than the minus button counts as an increase, so only child_minus
        // lowers the value.
        boolean increase = v.getId() != R.id.child_minus;
        presenter.adjustColor(controlType,increase);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

}
