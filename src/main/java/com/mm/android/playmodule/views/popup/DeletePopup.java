package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.view.View;

/**
 * The bar shown over the top of the play windows while a window is dragged: dropping the window
 * on it closes the window. The bar's content view is selected while the finger is over it.
 */
public class DeletePopup extends BasePopup {

    protected DeletePopup(View contentView, int width, int height) {
        super(contentView, width, height);
        setFocusable(false);
        setTouchable(false);
    }

    @Override
    public void onInit(Activity mContext) {
        getContentView().setSelected(false);
    }
}
