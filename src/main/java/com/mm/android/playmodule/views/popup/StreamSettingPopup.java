package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.view.View;

/** The phone form of the stream popup: a fixed-size panel; the tablet uses StreamPopup. */
public class StreamSettingPopup extends BasePopup {

    protected StreamSettingPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void onInit(Activity mContext) {
    }
}
