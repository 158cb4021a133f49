/*
 * Declares the live page contract: a view interface with window, touch, stream, layout and
 * navigation callbacks, and a presenter interface that declares nothing beyond IBasePresenter.
 * Because the view also extends PlayListener, one object takes both the presenter's commands and
 * the player's notifications.
 */
package com.mm.android.playmodule.contract;

import android.content.Context;

import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.data.DeviceInfo;

import java.util.List;

public class PlaybackControlContract {
    /**
     * The live view page, as its presenter drives it: window events, controls, popups and the
     * pages it opens.
     */
    public interface View2 extends IBaseView, PlayListener {
        Context getContext();

        void showToast(int resId, int code);

        void showMessage(int windowIndex, int code, String msg);

        void finishAlarmBox();

        void finishPage();

        void setChannelNum(int num);

        void setPreviewVisible(boolean visible);

        void notifyPreviewChanged();

        void refreshWindowsLayout();

        void refreshPageTips();

        void showStreamMenu(DeviceInfo deviceInfo, int x, int y);

        void sendDeviceList(List<Integer> channels, String deviceName);

        void setBottomVisible(boolean isVisible);

        void openDevice(int windowId);

        void openRecordList();

        void openDeviceSettings();

        void refreshControls(boolean isBottomShow);

        void setPlayBarEnabled(boolean isEnable);

        void onPlayWindowEvent(int wnd, int eventId);

        void onPlayStateChanged(int wnd, int oldState, int newState);

        void onPlayStateNormal(int wnd);

        /**
         * Gets both the new and the old mode, plus a code for why the window changed.
         */
        void onWindowChanged(int wnd, int newMode, int oldMode, int changeReason);

        void onModeChanged(int mode, int perMode);

        void onStreamChanged(int oldStream, int newStream);

        void onTouchMoved(int wnd, float x, float y);

        /**
         * Unlike onTouchMoved, this returns a boolean to the caller, so an implementation must
         * decide a result for every touch-up.
         */
        boolean onTouchUp(int wnd, float x, float y);
    }

    /**
     * Empty, so a presenter of this page is used only through the methods IBasePresenter declares.
     */
    public interface Presenter extends IBasePresenter {
    }
}
