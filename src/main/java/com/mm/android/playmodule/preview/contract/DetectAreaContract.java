package com.mm.android.playmodule.preview.contract;

import android.content.Intent;
import android.os.Bundle;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.playmodule.base.PlayListener;

import java.util.List;

/** The detect-area editor: live video of a channel under a grid of detection cells. */
public class DetectAreaContract {
    public interface DetectAreaView extends IBaseView, PlayListener {
        void showToast(int resId, int code);

        /** The window's video failed or stopped: the grid stays, without video. */
        void onHide();

        /** The channels of the page and the mode (motion or region) it edits. */
        void onDataLoaded(List<Integer> channels, String mode);

        void onWindowSizeChanged(int windowIndex, int left);
    }

    public interface DetectAreaPresenter extends IBasePresenter {
        /** Reads the channel and the grid (motion config or region) to edit. */
        void loadArguments(Bundle arguments);

        /** The grid's size: columns at 0, rows at 1. */
        int[] getDefaultSize();

        /** The grid's cells, [row][column], 1 where detection is on. */
        byte[][] getAreas();

        /** The result for the page that asked: the edited config ("motionDetect") or region ("regionInfo"). */
        Intent buildResultIntent(byte[][] areas);

        void bindWindow(int windowCount, int split, PlayWindow playWindow);

        /** Plays the channel while active, stops it when not. */
        void setActive(boolean active);

        void start();

        void stop();

        /** Plays a window again. */
        void refresh(int windowIndex);

        void release();
    }
}
