package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/** Base of the play screen's popups: a focusable popup window over its content view. */
public abstract class BasePopup extends PopupWindow {

    protected BasePopup(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /** Finds the popup's views once it is shown. */
    public abstract void onInit(Activity mContext);

    /** Shows the popup in the middle of the activity's window; isAnim fades it in. */
    public void show(Activity mContext, boolean isAnim) {
        if (isAnim) {
            setAnimationStyle(android.R.style.Animation_Dialog);
        }
        View root = mContext.getWindow().getDecorView();
        showAtLocation(root, Gravity.CENTER, 0, 0);
    }
}
