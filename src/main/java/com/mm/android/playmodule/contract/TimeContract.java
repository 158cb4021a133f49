package com.mm.android.playmodule.contract;

import java.util.Date;
import java.util.List;

/**
 * Playback of a device's records on a time bar (named the other way round, as the pages use it):
 * Presenter is the page with the time bar, View2 its presenter. The bar's progress counts seconds
 * from the start of the day it shows.
 */
public class TimeContract {
    public interface View2 extends PlaybackContract.View2 {
    }

    public interface Presenter extends PlaybackContract.Presenter {
        /** The time at a progress of the bar. */
        Date getTimeAt(float progress);

        void setPlayProgress(float progress);

        float getSeekProgress();

        /** Back to an empty bar of today (for the window given). */
        void resetTimeBar(int clearData);

        /** Shows the selected window's day, records and progress on the bar. */
        void updateWindowTimeBar(int windowIndex);

        /** The speed buttons follow the speed state of the selected window (see getSpeedState). */
        void updateTimeBar(int type);

        void onSpeedChanged(int rate, int changeRate);

        void setSeekEnabled(boolean isPlaying);

        void setSoundEnabled(boolean isEnabled);

        void setTalkEnabled(boolean isTalking);

        void onWindowFocusChanged(int windowIndex, int otherIndex);

        void onWindowStateChanged(int windowIndex, int oldState, int newState);

        void onPlayFinished(int windowIndex);

        void onWindowError(int windowIndex, int cmdId, int errorCode);

        void showCutControls();

        void setCutStart(float startClipProgress);

        void setCutStop(float stopClipProgress);

        /** Asks whether to save the cut of that day and time span. */
        void showSaveTip(String dateseg, String timeseg);

        void exitCutMode();

        void showShareDialog(List<Integer> indexs, String from);

        void showCloudNoPackage(String deviceId, int channel);

        void goToDevice(String deviceSnCode, int channelId);

        void resetPlayMode();

        /** The selected window changed from oldWindow. */
        void onWindowChanged(int oldWindow);

        /** The page's controls follow the selected window again (isVisible: the page shows). */
        void onVisibilityChanged(boolean isVisible);

        /** A window is dragged (state 0 begins, 1 moves) to x, y on the screen. */
        void onPopupMove(int state, float x, float y);

        /** A dragged window was dropped at x, y; true when the page used the drop (closed it). */
        boolean onTouchPopup(int window, float x, float y);

        void registerService();
    }
}
